/*
 * Holds a native inference result handle produced by Face.inference and reads face count,
 * rectangles, Euler angles and landmark points from it by index. Each getter fetches bytes from
 * native and decodes them, returning null when native returns none. release frees the handle once,
 * with finalize as a fallback.
 */
package com.alvaza.infer.internal.face;

import android.graphics.RectF;

import com.alvaza.infer.entry.FaceInferenceResult;
import com.alvaza.infer.internal.base.EulerAngleF;
import com.alvaza.infer.internal.base.ParcelEx;
import com.alvaza.infer.internal.base.Point3DF;

public class FaceInferResult implements FaceInferenceResult {
    /**
     * 0 once released.
     */
    private long nativeContext;

    protected FaceInferResult(long nativeContext) {
        this.nativeContext = nativeContext;
    }

    private static native byte[] nativeGetEulerAngles(long nativeContext, int index);

    private static native byte[] nativeGetFaceRect(long nativeContext, int index);

    private static native byte[] nativeGetLandmarkPoint(long nativeContext, int index, int ptIndex);

    private static native int nativeGetNumFace(long nativeContext);

    private static native int nativeGetNumLandmark(long nativeContext, int index);

    private static native boolean nativeRelease(long nativeContext);

    @Override
    protected void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }

    @Override
    public EulerAngle getEulerAngles(int index) {
        byte[] ret = nativeGetEulerAngles(nativeContext, index);
        if (ret != null) {
            return new EulerAngleF(ret);
        }
        return null;
    }

    @Override
    public RectF getFaceRect(int index) {
        byte[] p = nativeGetFaceRect(nativeContext, index);
        if (p != null) {
            ParcelEx pe = ParcelEx.obtain();
            try {
                pe.unmarshallAndReset(p, 0, p.length);
                // Java evaluates arguments left to right, so the four floats fill RectF's left,
                // top, right and bottom in read order. The finally block recycles the parcel even
                // if a read fails.
                return new RectF(pe.readFloat(), pe.readFloat(), pe.readFloat(), pe.readFloat());
            } finally {
                pe.recycle();
            }
        }
        return null;
    }

    @Override
    public FaceLandmarkPoint3D getLandmarkPoint(int faceIndex, int pointIndex) {
        byte[] p = nativeGetLandmarkPoint(nativeContext, faceIndex, pointIndex);
        if (p != null) {
            return new Point3DF(p);
        }
        return null;
    }

    @Override
    public int getNumFace() {
        return nativeGetNumFace(nativeContext);
    }

    @Override
    public int getNumLandmark(int faceIndex) {
        return nativeGetNumLandmark(nativeContext, faceIndex);
    }

    public void release() {
        // Zeroing the handle makes a second release, such as the one from finalize, do nothing.
        if (nativeContext != 0) {
            nativeRelease(nativeContext);
            nativeContext = 0;
        }
    }
}
