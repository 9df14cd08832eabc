/*
 * Wraps ExifInterface's InputStream constructor, which getExifRotation uses from API 24.
 */
package com.alvaza.internal.editor.utils;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public abstract class ExifInterfaceFactory {
    public static ExifInterface fromStream(InputStream stream) throws IOException {
        return new ExifInterface(stream);
    }
}
