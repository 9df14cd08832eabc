/*
 * Answers one device question from the platform release alone, without probing any encoder, so
 * every device on the same release gets the same result.
 */
package com.alvaza.base.lib.utils;

import android.os.Build;

public final class DeviceSupportUtils {
    private DeviceSupportUtils() {
    }

    /**
     * Whether encoders take a key-frame interval of 0 as "every frame a key frame", which the
     * platform guarantees from Android 7.1 (API 25).
     */
    public static boolean checkSupportAllKeyFrame() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    }
}
