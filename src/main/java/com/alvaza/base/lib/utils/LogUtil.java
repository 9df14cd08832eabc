/*
 * Keeps two process-wide settings, the debug flag and the default tag used by the one-argument w
 * and e. d and i are silenced until enableDebug(true), so their messages cost nothing in release
 * use.
 */
package com.alvaza.base.lib.utils;

import android.util.Log;

/** The SDK's log: debug and info only once enableDebug(true); warnings and errors always. */
public final class LogUtil {
    private static boolean debug;
    private static String tag = "AlvaZa";

    private LogUtil() {
    }

    public static void enableDebug(boolean enable) {
        debug = enable;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setTag(String defaultTag) {
        tag = defaultTag;
    }

    /**
     * The tag parameter shadows the static default, so the two-argument methods always log under
     * the tag they are given.
     */
    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String msg) {
        Log.e(tag, msg);
    }
}
