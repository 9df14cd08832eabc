/*
 * Keeps one process-wide flag; isDebug reads false until init has run.
 */
package com.synerel;

import android.content.Context;

/**
 * 应用配置: the Application calls init once; debug switches the synerel LogUtil on.
 */
public final class AppConfig {
    private static boolean sDebug;

    private AppConfig() {
    }

    public static void init(Context context, boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }
}
