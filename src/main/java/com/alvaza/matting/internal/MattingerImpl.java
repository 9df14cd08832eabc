/*
 * Implements Mattinger over a native matting handle. The constructor serializes the options with
 * marshall and passes them to native_mattingInit; processSync renders into a new ARGB_8888 bitmap
 * of the input's size, process wraps that same call in an asynchronous MattingTaskBitmap, and
 * close releases the handle once and zeroes it, with finalize calling close as a fallback.
 */
package com.alvaza.matting.internal;

import android.graphics.Bitmap;

import com.alvaza.CoreHelper;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.matting.InputImage;
import com.alvaza.matting.MattingResult;
import com.alvaza.matting.Mattinger;
import com.alvaza.matting.MattingerFactory;
import com.alvaza.matting.tasks.MattingTask;
import com.alvaza.utils.Log;

public class MattingerImpl implements Mattinger {
    static {
        try {
            if (!CoreHelper.isLoadLibraryExternal()) System.loadLibrary("AlvaZaEffect");
        } catch (Error ignore) {
        }
    }

    private long nativeHandle;

    public MattingerImpl(MattingerFactory.MattingerOption option) {
        // marshall throws InvalidParameterException when either model file is missing, so
        // construction fails before any native call.
        nativeHandle = MattingBase.native_mattingInit(option.marshall(), LogUtil.isDebug());

    }

    @Override
    public void close() {
        if (nativeHandle != 0) {
            MattingBase.native_mattingClose(nativeHandle);
            nativeHandle = 0;
        }
    }


    @Override
    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    @Override
    public MattingTask<MattingResult> process(InputImage inputImage) {
        return new MattingTaskBitmap(inputImage, this).execute();
    }


    @Override
    public MattingResult processSync(InputImage inputImage) {
        Log.d("AlvaZa(MattingTask)", "Matting start");
        try {
            Bitmap bitmap = Bitmap.createBitmap(inputImage.getWidth(), inputImage.getHeight(), Bitmap.Config.ARGB_8888);
            // A negative native return marks failure; the output bitmap is then recycled and null
            // returned, which MattingTaskBitmap reports as a failure.
            if (MattingBase.native_mattingProcess(nativeHandle,
                    inputImage.getBitmap(), bitmap) >= 0) {

                return new MattingResult(bitmap);

            } else {
                bitmap.recycle();
                return null;
            }
        } finally {
            Log.d("AlvaZa(MattingTask)", "Matting end");
        }
    }
}
