/*
 * Encodes a bitmap straight into a file, creating the parent directory first; a failed encode
 * becomes an IOException.
 */
package com.alvaza.base.lib.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class BitmapUtils {
    private BitmapUtils() {
    }

    /** Writes the bitmap as PNG, or as JPEG of the given quality. */
    public static void saveBitmapToFile(Bitmap bitmap, boolean png, int quality, String path) throws IOException {
        FileUtils.buildFile(new File(path), false);
        try (OutputStream out = new FileOutputStream(path)) {
            // The PNG encoder is lossless and ignores quality, which only affects JPEG, where
            // 0–100 runs from smallest to best.
            if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new IOException("Cannot encode " + path);
            }
        }
    }
}
