/*
 * Owns one native face-processing context: the constructor creates it, initialize configures it
 * from marshalled options, and inference, processTexture, setOutputSize and reset forward to it by
 * handle. Effects register through createEffect, which allocates their native side and keeps a
 * Java list in step so they can be found or removed by index. Most public methods are synchronized
 * on the Face, so list and native calls from different threads do not interleave. release frees
 * the handle once, with finalize as a fallback.
 */
package com.alvaza.infer.internal.face;

import com.alvaza.infer.image.InferImage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class Face {
    public static final int RESET_STATUS_ALL = 0;
    public static final int RESET_STATUS_LEVEL_1 = 1;
    private static final int APPLIED_FEATURE_RESET_STATUS = 1;

    /**
     * Native handle, which is 0 after release; reset checks for that before calling down.
     */
    private long mNativeContext;

    static {
        // Runs once when the class loads, before any instance creates its native context.
        nativeInit();
    }

    private final ArrayList<FaceEffectBase> mFaceEffects;

    public Face() {
        // The native side gets only a weak reference, so it can call back into this object without
        // keeping it alive.
        mNativeContext = nativeCreate(new WeakReference<>(this));
        mFaceEffects = new ArrayList<>();
    }

    // event from native
    @SuppressWarnings("unused")
    private static Object postEventFromNative(Object object_ref, int msg, long ext1, long ext2, Object obj) {
        // The weak reference may already be cleared, giving null here.
        Face face = (Face) ((WeakReference) object_ref).get();
        return null;
    }

    private static native boolean nativeEffectRemoveAll(long nativeContext);

    private static native Object nativeApplyFeature(long nativeContext, int feature, long param1, long param2, Object param3);

    private static native boolean nativeProcessTexture(long nativeContext, int texture, int format, long timestampUs);

    private static native boolean nativeEffectRemove(long nativeContext, long effect);

    /**
     * JNI object create
     */
    private static native long nativeCreate(Object objRef);

    private static native long nativeInference(long nativeContext, Object[] imageObjs, long timestampUs);

    /**
     * JNI object release
     */
    private static native void nativeRelease(long nativeContext);

    private static native boolean nativeSetOutputSize(long nativeContext, int width, int height);

    private static native long nativeEffectCreateAndGet(long nativeContext, String effectType, long parentEffect);

    private static native boolean nativeInitialize(long nativeContext, byte[] options);

    /**
     * JNI object init
     */
    private static native void nativeInit();

    /**
     * Inserts the new effect just before its parent, or appends it when there is no parent or the
     * parent is not listed. For example, list [A, B] with parent B becomes [A, C, B]. The parent's
     * native handle, or 0, links the two natively.
     */
    protected synchronized long createEffect(FaceEffectBase self, FaceEffectBase parentEffect) {
        long ret = nativeEffectCreateAndGet(mNativeContext,
                self.getType(), parentEffect == null ? 0 : parentEffect.nativeContext);
        int parentIndex = -1;
        if (parentEffect != null) {
            parentIndex = mFaceEffects.indexOf(parentEffect);
        }
        if (parentIndex >= 0) {
            mFaceEffects.add(parentIndex, self);
        } else {
            mFaceEffects.add(self);
        }
        return ret;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }

    public synchronized FaceEffectBase getEffectAt(int index) {
        return mFaceEffects.get(index);
    }

    public synchronized int getEffectSize() {
        return mFaceEffects.size();
    }

    /**
     * A zero handle from native yields null; otherwise the FaceInferResult holds the handle until
     * its own release.
     */
    public synchronized FaceInferResult inference(InferImage input, long timestamp) {
        long ret = nativeInference(mNativeContext, input.getImageProperties(), timestamp);
        if (ret != 0) {
            return new FaceInferResult(ret);
        }
        return null;
    }

    public boolean initialize(FaceOptions options) {
        if (options == null)
            throw new NullPointerException("Invalid options while initalize Face");
        return nativeInitialize(mNativeContext, options.marshall());
    }

    public synchronized boolean processTexture(int texture, int flags, long timestamp) {
        return nativeProcessTexture(mNativeContext, texture, flags, timestamp);
    }

    /**
     * Zeroing the handle makes repeated calls, including the one from finalize, do nothing.
     */
    public synchronized void release() {
        if (mNativeContext != 0) {
            nativeRelease(mNativeContext);
            mNativeContext = 0;
        }
    }

    /**
     * The effect is dropped only if native removal succeeds; its handle is then zeroed, and the
     * result reports whether it was listed.
     */
    public synchronized boolean removeEffect(FaceEffectBase obj) {
        if (obj != null) {
            boolean ret = nativeEffectRemove(mNativeContext, obj.nativeContext);
            if (ret) {
                obj.nativeContext = 0;
                ret = mFaceEffects.remove(obj);
            }
            return ret;
        }
        return false;
    }

    /**
     * Handles are zeroed and the list is cleared before the native call, so the Java side ends
     * empty whatever native returns.
     */
    public synchronized boolean removeEffectAll() {
        Iterator<FaceEffectBase> iterator = mFaceEffects.iterator();
        while (iterator.hasNext()) {
            iterator.next().nativeContext = 0;
        }
        mFaceEffects.clear();
        return nativeEffectRemoveAll(mNativeContext);
    }

    public synchronized boolean removeEffectAt(int index) {
        return removeEffect(mFaceEffects.get(index));
    }

    public void reset(int resetStatus) {
        if (mNativeContext != 0) {
            // Reset goes through the generic feature call, with the status as its first parameter.
            nativeApplyFeature(mNativeContext, APPLIED_FEATURE_RESET_STATUS, resetStatus, 0, null);
        }
    }

    public void setOutputSize(int width, int height) {
        nativeSetOutputSize(mNativeContext, width, height);
    }
}
