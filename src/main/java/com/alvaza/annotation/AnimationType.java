package com.alvaza.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** An int that names a caption animation type. */
@Retention(RetentionPolicy.SOURCE)
public @interface AnimationType {
}
