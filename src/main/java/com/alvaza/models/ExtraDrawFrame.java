package com.alvaza.models;

import android.graphics.Bitmap;

/** One frame handed to an extra-draw listener: the texture, its size and transform. */
public class ExtraDrawFrame {
    public final float[] transforms = new float[16];
    public int textureId;
    public int flags;
    public int width;
    public int height;
    public int degress;
    public Object internalObj;

    /**
     * Copies the frame's pixels into the bitmap. The renderer stand-in draws no frame, so there
     * are no pixels to copy and the bitmap stays as it is.
     */
    public void asBitmap(Bitmap bitmap) {
    }
}
