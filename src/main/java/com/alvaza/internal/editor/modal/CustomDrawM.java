/*
 * Base class for frames drawn by subclass code instead of decoded from an image. The constructor
 * gives the base image a 4-byte little-endian buffer holding the native id, and setImageData is
 * blocked after that. apply sizes the crop to the whole view, drawFrame turns a position into a
 * float time for onDraw, and finalize calls release.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Rect;

import com.alvaza.graphics.Canvas;
import com.alvaza.internal.editor.EnhanceVideoEditor;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class CustomDrawM extends ImageObject {

    private final float drawScale = 100000000.0f;

    @Override
    public void apply(int viewWidth, int viewHeight, EnhanceVideoEditor editor) {
        super.apply(viewWidth, viewHeight, editor);
        setEndSeconds(viewWidth);
        setStartSeconds(viewHeight);
        setCropBounds(new Rect(0, 0, viewWidth, viewHeight));
    }

    public final void drawFrame(Canvas canvas, int position) {
        // The position is divided by drawScale, so 250000000 gives 2.5.
        final float time = position / drawScale;
        onDraw(canvas, time);
    }


    /**
     * 图片默认的时长
     */
    public CustomDrawM(int duration) {
        // The id is written little-endian and passed through the base setImageData, because this
        // class's own override throws.
        final ByteBuffer buf = ByteBuffer.allocate(4);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) buf).rewind();
        buf.putInt(getNativeId());
        super.setImageData(buf.array(), 1, 1);
        setMaxDuration(duration);
        setOrientation(0);
        setAnimation(AnimationType2.STATIC);
        setEnabledFlag(true);
    }


    public abstract void onDraw(Canvas canvas, float time);

    @Override
    protected int getMediaType() {
        return 8;
    }

    @Override
    public final CustomDrawM setImageData(byte[] png_nio_bytes, int filehandleCount, int flag) {
        throw new IllegalAccessError("Unsupport method `setMediaSourceBytes`");
    }

    /**
     * release runs first, and the base finalize runs even if release throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }
}
