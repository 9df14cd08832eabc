// TEMPORARY copy in branch h8-settings until the SDK's FileUtils lands on main.
package com.alvaza.base.lib.utils;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    public static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
