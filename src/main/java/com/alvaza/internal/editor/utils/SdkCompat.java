/*
 * Empty static method that getExifRotation calls before parsing a stream.
 */
package com.alvaza.internal.editor.utils;

public abstract class SdkCompat {

    /**
     * Intentionally empty.
     */
    public static void noOp() {

    }
}
