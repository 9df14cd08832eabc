/*
 * Gives the absolute path of the primary shared storage root, as Environment reports it.
 */
package com.fenvavan.util;

import android.os.Environment;

/**
 * The shared storage the file browser starts from.
 */
public class StorageUtils {
    public static String getStorageDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
