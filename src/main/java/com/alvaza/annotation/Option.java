package com.alvaza.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** An int of option flags. */
@Retention(RetentionPolicy.SOURCE)
public @interface Option {
}
