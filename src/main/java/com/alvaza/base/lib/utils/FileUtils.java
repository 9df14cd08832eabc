package com.alvaza.base.lib.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alvaza.internal.editor.utils.EditorUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import garroro.StreamUtils;

public final class FileUtils {
    private FileUtils() {
    }

    public static boolean isExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** Files, "asset://" paths and content URIs: true when the path can be opened. */
    public static boolean isExist(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (path.startsWith("asset://") || EditorUtils.toUri(path) != null) {
            try (InputStream in = StreamUtils.openStream(context, path)) {
                return true;
            } catch (IOException | RuntimeException e) {
                return false;
            }
        }
        return isExist(path);
    }
}
