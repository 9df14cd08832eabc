/*
 * Face adjustment effect: each adjust method maps to a fixed numeric id and either stores a
 * strength for that id in the native effect or clears it. Strengths travel as an Options object
 * built through OptionsBuilder and marshalled to bytes. reset clears every id at once, and
 * setFaceIndex passes a face index to native. The constructor is private; create registers the
 * instance with its owning Face, which allocates the native handle.
 */
package com.alvaza.infer.internal.face;

import android.util.Log;

import com.alvaza.infer.entry.FaceAdjustment;
import com.alvaza.infer.internal.base.ParcelEx;
import com.alvaza.infer.internal.base.ParcelableEx;

public class FaceAdjust extends FaceEffectBase implements FaceAdjustment {
    private static final String TAG = "AlvaZa(FaceAdjust)";

    /**
     * Ids sent to the native effect; changing a value sends a different id for that adjustment.
     */
    private static final int FACE_ADJUST_ID_BEAUTY = 0;
    private static final int FACE_ADJUST_ID_WHITENING = 1;

    private static final int FACE_ADJUST_ID_SKIN_RUDDY = 2;
    private static final int FACE_ADJUST_ID_THIN_FACE = 16;
    private static final int FACE_ADJUST_ID_SMALL_FACE = 17;
    private static final int FACE_ADJUST_ID_TRIANGULAR = 18;
    private static final int FACE_ADJUST_ID_NARROW_FACE = 19;
    private static final int FACE_ADJUST_ID_EYE_TAIL = 20;
    private static final int FACE_ADJUST_ID_EYE_DISTANCE = 21;
    private static final int FACE_ADJUST_ID_EYE_HEIGHT = 22;
    private static final int FACE_ADJUST_ID_EYE_SIZE = 23;
    private static final int FACE_ADJUST_ID_BROW_TAIL = 24;
    private static final int FACE_ADJUST_ID_BROW_DISTANCE = 25;
    private static final int FACE_ADJUST_ID_BROW_HEIGHT = 26;
    private static final int FACE_ADJUST_ID_BROW_THIN = 27;
    private static final int FACE_ADJUST_ID_NOSE_WIDTH = 28;
    private static final int FACE_ADJUST_ID_NOSE_LENGTH = 29;
    private static final int FACE_ADJUST_ID_SMALL_MOUTH = 30;

    private FaceAdjust(Face owner, FaceEffectBase parentEffect) {
        super(owner, parentEffect);
    }

    public static FaceAdjust create(Face owner, FaceEffectBase parentEffect) {
        return new FaceAdjust(owner, parentEffect);
    }

    /**
     * Every native call here takes this effect's handle first, and that handle is 0 once the Face
     * has removed the effect.
     */
    private static native boolean nativeAddOrSet(long nativeContext, int id, byte[] options);

    private static native boolean nativeClear(long nativeContext, int id);

    private static native boolean nativeClearAll(long nativeContext);

    private static native boolean nativeSetFaceIndex(long nativeContext, int faceIndex);

    /**
     * Magnitudes above 0.01 are stored and smaller ones clear the id. Both 0.5 and -0.3 are set,
     * while 0.005 clears. 0.01f itself clears because, widened to double, it falls just under
     * 0.01.
     */
    private void faceAdjustImp(int key, float value) {
        Log.d(TAG, "faceAdjustImp: " + key + " " + value);
        if (Math.abs(value) - 0.01 > 0)
            addOrSet(key, Options.create().setValue(value).build());
        else
            clear(key);
    }

    public synchronized boolean addOrSet(int id, Options options) {
        // Null options send null bytes instead of a marshalled buffer.
        return nativeAddOrSet(nativeContext, id, options != null ? options.marshall() : null);
    }

    @Override
    public void adjustBeauty(float value) {
        faceAdjustImp(FACE_ADJUST_ID_BEAUTY, value);
    }

    @Override
    public void adjustBrowDistance(float value) {
        faceAdjustImp(FACE_ADJUST_ID_BROW_DISTANCE, value);
    }

    @Override
    public void adjustBrowHeight(float value) {
        faceAdjustImp(FACE_ADJUST_ID_BROW_HEIGHT, value);
    }

    @Override
    public void adjustBrowTail(float value) {
        faceAdjustImp(FACE_ADJUST_ID_BROW_TAIL, value);
    }

    @Override
    public void adjustBrowThin(float value) {
        faceAdjustImp(FACE_ADJUST_ID_BROW_THIN, value);
    }

    @Override
    public void adjustEyeDistance(float value) {
        faceAdjustImp(FACE_ADJUST_ID_EYE_DISTANCE, value);
    }

    @Override
    public void adjustEyeHeight(float value) {
        faceAdjustImp(FACE_ADJUST_ID_EYE_HEIGHT, value);
    }

    @Override
    public void adjustEyeSize(float value) {
        faceAdjustImp(FACE_ADJUST_ID_EYE_SIZE, value);
    }

    @Override
    public void adjustEyeTail(float value) {
        faceAdjustImp(FACE_ADJUST_ID_EYE_TAIL, value);
    }

    @Override
    public void adjustNarrowFace(float value) {
        faceAdjustImp(FACE_ADJUST_ID_NARROW_FACE, value);
    }

    /**
     * Nose height is sent under the NOSE_LENGTH id.
     */
    @Override
    public void adjustNoseHeight(float value) {
        faceAdjustImp(FACE_ADJUST_ID_NOSE_LENGTH, value);
    }

    @Override
    public void adjustNoseWidth(float value) {
        faceAdjustImp(FACE_ADJUST_ID_NOSE_WIDTH, value);
    }

    @Override
    public void adjustSkinRuddy(float value) {
        faceAdjustImp(FACE_ADJUST_ID_SKIN_RUDDY, value);
    }

    @Override
    public void adjustSmallFace(float value) {
        faceAdjustImp(FACE_ADJUST_ID_SMALL_FACE, value);
    }

    @Override
    public void adjustSmallMouth(float value) {
        faceAdjustImp(FACE_ADJUST_ID_SMALL_MOUTH, value);
    }

    @Override
    public void adjustThinFace(float value) {
        faceAdjustImp(FACE_ADJUST_ID_THIN_FACE, value);
    }

    @Override
    public void adjustTriangular(float value) {
        faceAdjustImp(FACE_ADJUST_ID_TRIANGULAR, value);
    }

    @Override
    public void adjustWhitening(float value) {
        faceAdjustImp(FACE_ADJUST_ID_WHITENING, value);
    }

    public synchronized boolean clear(int id) {
        return nativeClear(nativeContext, id);
    }

    public synchronized boolean clearAll() {
        return nativeClearAll(nativeContext);
    }

    @Override
    protected String getType() {
        return "VAEFaceAdjust";
    }

    @Override
    public void reset() {
        // Clears all ids in one native call rather than one by one.
        clearAll();
    }

    @Override
    public void setFaceIndex(int index) {
        // The index goes straight to native with no range check here.
        nativeSetFaceIndex(nativeContext, index);
    }

    /**
     * Marshalled as a float value followed by an int flags. readFromParcel reads them back in the
     * same order, so the two methods must change together.
     */
    public static final class Options extends ParcelableEx {
        private float value;
        /**
         * Stays 0 unless set through the builder.
         */
        private int flags = 0;

        public static OptionsBuilder create() {
            return new OptionsBuilder();
        }

        @Override
        protected void readFromParcel(ParcelEx in) {
            value = in.readFloat();
            flags = in.readInt();
        }

        @Override
        protected void writeToParcel(ParcelEx out) {
            out.writeFloat(value);
            out.writeInt(flags);
        }

        private Options() {

        }
    }

    /**
     * A fresh builder starts with value 0 and flags 0. build copies both into a new Options, so
     * one builder can produce several.
     */
    public static final class OptionsBuilder {
        private float value;
        private int flags;

        private OptionsBuilder() {

        }

        public Options build() {
            Options ret = new Options();
            ret.value = value;
            ret.flags = flags;
            return ret;
        }

        public OptionsBuilder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public OptionsBuilder setValue(float value) {
            this.value = value;
            return this;
        }
    }
}
