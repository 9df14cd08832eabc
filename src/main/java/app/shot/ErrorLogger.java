/*
 * Writes recorder errors to logcat at error level under a single tag. A throwable without a
 * message is logged as "null", together with its stack trace.
 */
package app.shot;

import android.util.Log;

/**
 * The recorder's error log.
 */
public final class ErrorLogger {
    private static final String TAG = "AlvaZa(Recorder)";

    private ErrorLogger() {
    }

    public static void log(String message) {
        Log.e(TAG, message);
    }

    public static void log(Throwable error) {
        Log.e(TAG, String.valueOf(error.getMessage()), error);
    }
}
