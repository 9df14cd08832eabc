/*
 * Holds the static native entry points for matting and HDR processing, and loads the native
 * library at class initialization unless CoreHelper reports it is loaded externally. Each native
 * method is static synchronized, so calls from all threads are serialized on the class lock.
 */
package com.alvaza.matting.internal;

import android.graphics.Bitmap;

import com.alvaza.CoreHelper;

public final class MattingBase {

    static {
        loadLibrary();
    }

    public static void loadLibrary() {
        // A load Error is swallowed here; if the library is absent, the failure surfaces only when
        // a native method is first called.
        try {
            if (!CoreHelper.isLoadLibraryExternal())
                System.loadLibrary("AlvaZaEffect");
        } catch (Error ignore) {
        }
    }


    /**
     * Returns the handle later passed to process and close; MattingerImpl treats 0 as no handle.
     */
    public static synchronized native long native_mattingInit(byte[] data,
                                                              boolean gsHasDebug);

    public static synchronized native int native_mattingProcess(long nativeHandle,
                                                                Bitmap srcBitmap, Bitmap dstBitmap);

    public static synchronized native int native_mattingClose(long nativeHandle);

    public static synchronized native int native_hdrProcess(Bitmap srcBitmap, Bitmap dstBitmap);
}
