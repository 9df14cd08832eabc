/*
 * Carries one drawn frame to listeners as a GL texture with its size, flags, rotation and 4x4
 * transform. It can copy its pixels into a Bitmap by attaching the texture to a temporary
 * framebuffer.
 */
package com.alvaza.models;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;

/** One frame handed to an extra-draw listener: the texture, its size and transform. */
public class ExtraDrawFrame {
    /**
     * A 4x4 matrix stored as sixteen floats.
     */
    public final float[] transforms = new float[16];
    public int textureId;
    public int flags;
    public int width;
    public int height;
    public int degress;
    public Object internalObj;

    /**
     * Reads the frame's texture into bmp (the bitmap's size from the bottom-left corner), on the
     * GL thread that drew the frame.
     */
    public void asBitmap(Bitmap bmp) {
        int[] fb = new int[1];
        GLES20.glGenFramebuffers(1, fb, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
        // Four bytes per pixel for RGBA; a 1280x720 bitmap needs 3,686,400 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(bmp.getWidth() * bmp.getHeight() * 4);
        GLES20.glReadPixels(0, 0, bmp.getWidth(), bmp.getHeight(), GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        // The default framebuffer is bound again and the temporary one deleted before the copy, so
        // later drawing on this thread goes to its usual target.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteFramebuffers(1, fb, 0);
        bmp.copyPixelsFromBuffer(pixels);
    }
}
