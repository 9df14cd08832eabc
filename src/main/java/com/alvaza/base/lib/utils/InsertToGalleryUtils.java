/*
 * Registers a video file with the media store and then asks the media scanner to read it. The row
 * takes its path, name and size from the file and is always typed as video/mp4. The file must be
 * fully written before the call, because its size is read here.
 */
package com.alvaza.base.lib.utils;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import java.io.File;

public final class InsertToGalleryUtils {
    private InsertToGalleryUtils() {
    }

    /**
     * Adds an exported video file to the gallery under the given album (before Android Q, where
     * the relative path is the file's own folder) and has the media scanner read it.
     */
    public static void insert2Gallery(Context context, String path, String album, String relativePath) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.ALBUM, album);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        // Sampled once here; bytes written after this call are not reflected in the row.
        values.put(MediaStore.Video.Media.SIZE, file.length());
        try {
            context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException ignored) {
            // already known to the media store
        }
        // Runs even when the insert failed, so the scanner can still index the file.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
