/*
 * Sends messages to android.util.Log under a tag, with or without a Throwable, and returns Log's
 * int result. The debug and info overloads forward only when EditorUtils.isLoggingEnabled() is
 * true and otherwise return 0 without logging. Every error and warn overload always forwards.
 */
package com.alvaza.internal.editor.utils;

import android.util.Log;

public abstract
class EditorLog
{
    public static int debug(String tag, String msg)
    {
        // The flag stays false until EditorUtils.init is called with debug true, so debug and info
        // output is dropped before that.
        return (EditorUtils.isLoggingEnabled() ?
                          Log.d(tag, msg) : 0);
    }

    public static int error(String tag, String msg)
    {
        return Log.e(tag, msg);
    }


    public static int info(String tag, String msg)
    {
        return (EditorUtils.isLoggingEnabled() ?
                          Log.i(tag, msg) : 0);
    }

    public static int warn(String tag, String msg)
    {
        return Log.w(tag, msg);
    }

    public static int debug(String paramString, String paramString2, Throwable paramThrowable)
    {
        return (EditorUtils.isLoggingEnabled() ?
                    Log.d(paramString, paramString2, paramThrowable) : 0);
    }

    public static int error(String paramString, String paramString2, Throwable paramThrowable)
    {
        return Log.e(paramString, paramString2, paramThrowable);
    }

    public static int info(String paramString, String paramString2, Throwable paramThrowable)
    {
        return (EditorUtils.isLoggingEnabled() ?
                    Log.i(paramString, paramString2, paramThrowable): 0);

    }

    public static int warn(String paramString, String paramString2, Throwable paramThrowable)
    {
        return Log.w(paramString, paramString2, paramThrowable);
    }
}
