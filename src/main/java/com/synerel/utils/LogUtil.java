/*
 * Thin wrapper over android.util.Log; the debug flag is checked on each call, so info lines sent
 * before AppConfig.init are dropped.
 */
package com.synerel.utils;

import android.util.Log;

import com.synerel.AppConfig;

/**
 * 日志: info lines only when AppConfig was initialised with debug, errors always.
 */
public final class LogUtil {
    private LogUtil() {
    }

    public static void i(String tag, String msg) {
        if (AppConfig.isDebug()) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
