package com.alvaza.utils;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.alvaza.internal.editor.utils.EditorUtils;

import java.io.File;
import java.io.IOException;

public final class UriUtils {
    private UriUtils() {
    }

    /** True for a content:// (or other scheme) URI string, false for a plain file path. */
    public static boolean isUri(String path) {
        return !TextUtils.isEmpty(path) && EditorUtils.toUri(path) != null && path.contains("://");
    }

    /** The file path behind a content URI, or the path itself when it is no URI. */
    public static String getAbsolutePath(Context context, String path) {
        if (!isUri(path)) {
            return path;
        }
        String file = EditorUtils.getPathFromUri(context, EditorUtils.toUri(path));
        return TextUtils.isEmpty(file) ? path : file;
    }

    /** An open descriptor for reading the file or URI, or null; the caller closes it. */
    public static ParcelFileDescriptor getFileDescriptor(Context context, String path) {
        try {
            ParcelFileDescriptor pfd;
            if (isUri(path)) {
                pfd = context.getContentResolver().openFileDescriptor(EditorUtils.toUri(path), "r");
            } else {
                pfd = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            }
            return pfd;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
