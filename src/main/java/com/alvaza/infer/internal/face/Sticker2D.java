/*
 * Two-dimensional sticker effect in which each sticker is identified by a path string and added or
 * set, cleared by path, or cleared all at once in the native effect. Per-sticker settings are
 * built with OptionsBuilder and marshalled into bytes sent along with the path. Construction goes
 * through create, which registers the effect with its Face and obtains the native handle.
 */
package com.alvaza.infer.internal.face;

import com.alvaza.infer.internal.base.ParcelEx;
import com.alvaza.infer.internal.base.ParcelableEx;
import com.alvaza.infer.internal.base.Point3DF;

public class Sticker2D extends FaceEffectBase {
    public static final int TYPE_FACIAL_FIT = 0;
    public static final int TYPE_FACE_POSITION_FACE_CENTER = 1;
    public static final int TYPE_FACE_POSITION_FORHEAD = 2;
    public static final int TYPE_FACE_POSITION_NOSE_CENTER = 3;
    public static final int FLAGS_SEQUENCE = 1;

    private Sticker2D(Face owner, FaceEffectBase parentEffect) {
        super(owner, parentEffect);
    }

    public static Sticker2D create(Face owner, FaceEffectBase parentEffect) {
        return new Sticker2D(owner, parentEffect);
    }

    public boolean addOrSet(String path, Options options) {
        // Null options send null bytes instead of a marshalled buffer.
        return nativeAddOrSet(nativeContext, path, options != null ? options.marshall() : null);
    }

    private static native boolean nativeAddOrSet(long nativeContext, String path, byte[] options);

    private static native boolean nativeClear(long nativeContext, String path);

    private static native boolean nativeClearAll(long nativeContext);

    public boolean clear(String path) {
        return nativeClear(nativeContext, path);
    }

    public boolean clearAll() {
        return nativeClearAll(nativeContext);
    }

    @Override
    protected String getType() {
        // This string tells Face.createEffect which native effect kind to create.
        return "VAEFace2DSticker";
    }

    /**
     * Byte layout is int type, int flags, float scale, then offset x, y and z. readFromParcel
     * mirrors it exactly, so a change to one must be made to the other.
     */
    public static final class Options extends ParcelableEx {
        private Point3DF offset;
        private int flags;
        private int type;
        private float scale;

        private Options() {

        }

        public static OptionsBuilder create() {
            return new OptionsBuilder();
        }

        @Override
        protected void readFromParcel(ParcelEx in) {
            type = in.readInt();
            flags = in.readInt();
            scale = in.readFloat();
            // The three offset floats are read as x, y and z in argument order.
            offset = new Point3DF(in.readFloat(), in.readFloat(), in.readFloat());
        }

        @Override
        protected void writeToParcel(ParcelEx out) {
            out.writeInt(type);
            out.writeInt(flags);
            out.writeFloat(scale);
            out.writeFloat(offset.x);
            out.writeFloat(offset.y);
            out.writeFloat(offset.z);
        }
    }

    public static final class OptionsBuilder {
        private int type;
        private Point3DF offset;
        private int flags;
        /**
         * Scale defaults to 1.0 and type and flags to 0, so an untouched builder gives an unscaled
         * sticker with zero offset.
         */
        private float scale = 1.0f;

        private OptionsBuilder() {
            offset = new Point3DF(0, 0, 0);
        }

        public Options build() {
            Options ret = new Options();
            ret.offset = offset;
            ret.flags = flags;
            ret.type = type;
            ret.scale = scale;
            return ret;
        }

        public OptionsBuilder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public OptionsBuilder setOffset(Point3DF offset) {
            // Updates the builder's own offset object through set rather than storing the caller's
            // reference.
            this.offset.set(offset);
            return this;
        }

        public OptionsBuilder setScale(float scale) {
            this.scale = scale;
            return this;
        }

        public OptionsBuilder setType(int type) {
            this.type = type;
            return this;
        }
    }
}
