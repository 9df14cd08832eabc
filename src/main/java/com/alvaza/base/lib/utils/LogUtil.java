// TEMPORARY copy in branch h8-settings until the SDK's LogUtil lands on main.
package com.alvaza.base.lib.utils;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
