package com.alvaza.base.lib.utils;

import android.os.Build;

public final class CoreUtils {
    private CoreUtils() {
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
