/*
 * Declares one callback that maps a float ratio to a float result.
 */
package com.alvaza.internal.editor.modal;

public interface AspectRatioProvider {

    float getDisAspectRatio(float ratio);
}
