package com.alvaza.matting;

import android.graphics.Bitmap;

import app.media3.SynchronizedPool;

/**
 * Matting processing result, recycle of this object is not necessary, and gc will auto since
 * object SHOULD be referenced somewhere until it no longer use.
 */
public class MattingResult extends MattingResultBase<Bitmap> {

    static SynchronizedPool pool = new SynchronizedPool(20);

    /**
     * The result's size is taken from the bitmap, so the bitmap must be non-null.
     */
    public MattingResult(Bitmap bitmap) {
        super(bitmap, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Recycles the result bitmap unless it is already recycled. Runtime exceptions are ignored so
     * super.finalize still runs.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            if (!data.isRecycled()) {
                try {
                    data.recycle();
                } catch (RuntimeException ignore) {
                }
            }
        } finally {

            super.finalize();
        }
    }

}
