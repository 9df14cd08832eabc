/*
 * Tracks a rectangular region across bitmaps through a native tracker whose handle is created when
 * the object is built. startTrack packs the target rect into the shared int[4] buffer as left,
 * top, width and height. tracing then hands that same buffer to the native side, which overwrites
 * it with the new box. recycle, run from finalize, releases the handle.
 */
package com.alvaza.ot;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.alvaza.matting.internal.MattingBase;

public class ObjectTrackEngine {

    private static final int Legacy_CSRT = 7;

    static {
        MattingBase.loadLibrary();
    }

    /**
     * tracing returns this same instance every call, so a Rect a caller keeps is overwritten by
     * the next call.
     */
    private final Rect mLastTrack = new Rect();
    /**
     * The array still holds the last box, or the start target, when tracing passes it in.
     */
    private final int[] mROIData = new int[4];
    /**
     * The handle stays nonzero until recycle sets it to zero.
     */
    private long mHandle = init(Legacy_CSRT);

    private native static long init(int type);

    private native static int startTrack(long handle, Bitmap frame, int[] out);

    private native static int tracking(long handle, Bitmap tracking, int[] out);

    private native static void uninit(long handle);

    /**
     * Zeroing the handle stops a second call from releasing it twice.
     */
    private void recycle() {
        if (mHandle != 0) {
            uninit(mHandle);
            mHandle = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            recycle();
        } finally {
            super.finalize();
        }
    }

    public boolean startTrack(Bitmap tracking, Rect target) {
        mROIData[0] = target.left;
        mROIData[1] = target.top;
        mROIData[2] = target.width();
        mROIData[3] = target.height();
        int result = startTrack(mHandle, tracking, mROIData);

        // Any native result of 1 or more counts as success.
        return result >= 1;
    }

    public Rect tracing(Bitmap boxMask) {
        // Clearing first makes a failed track return an empty rect.
        mLastTrack.setEmpty();
        int result = tracking(mHandle, boxMask, mROIData);
        if (result > 0) {
            // The output 10, 20, 30, 40 becomes Rect(10, 20, 40, 60).
            mLastTrack.set(mROIData[0], mROIData[1], mROIData[0] + mROIData[2], mROIData[1] + mROIData[3]);
        }
        return mLastTrack;
    }
}
