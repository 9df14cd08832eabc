/*
 * Three-dimensional sticker effect keyed by path: stickers are added or set, cleared by path, or
 * cleared all at once in the native effect, with settings marshalled from Options. Unlike the 2D
 * sticker, its Options carry no type field. create registers the effect with its Face, which
 * supplies the native handle.
 */
package com.alvaza.infer.internal.face;

import com.alvaza.infer.internal.base.ParcelEx;
import com.alvaza.infer.internal.base.ParcelableEx;
import com.alvaza.infer.internal.base.Point3DF;

public class Sticker3D extends FaceEffectBase {
    private Sticker3D(Face owner, FaceEffectBase parentEffect) {
        super(owner, parentEffect);
    }

    public static Sticker3D create(Face owner, FaceEffectBase parentEffect) {
        return new Sticker3D(owner, parentEffect);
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
        return "VAEFace3DSticker";
    }

    /**
     * Byte layout is int flags, float scale, then offset x, y and z, and readFromParcel must read
     * in the same order.
     */
    public static final class Options extends ParcelableEx {
        private Point3DF offset;
        private int flags;
        private float scale;

        private Options() {

        }

        public static OptionsBuilder create() {
            return new OptionsBuilder();
        }

        @Override
        protected void readFromParcel(ParcelEx in) {
            flags = in.readInt();
            scale = in.readFloat();
            offset = new Point3DF(in.readFloat(), in.readFloat(), in.readFloat());
        }

        @Override
        protected void writeToParcel(ParcelEx out) {
            out.writeInt(flags);
            out.writeFloat(scale);
            out.writeFloat(offset.x);
            out.writeFloat(offset.y);
            out.writeFloat(offset.z);
        }
    }

    public static final class OptionsBuilder {
        private Point3DF offset;
        private int flags;
        /**
         * Defaults are scale 1.0, flags 0, and an offset at the origin set by the constructor.
         */
        private float scale = 1.0f;

        private OptionsBuilder() {
            offset = new Point3DF(0, 0, 0);
        }

        public Options build() {
            Options ret = new Options();
            ret.offset = offset;
            ret.flags = flags;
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
    }
}
