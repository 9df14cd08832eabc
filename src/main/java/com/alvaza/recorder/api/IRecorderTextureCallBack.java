/*
 * Called for each frame with the camera texture, its transform matrix and the previous texture.
 */
package com.alvaza.recorder.api;

/**
 * Lets the caller draw on the camera texture. onDrawFrame returns the texture to show: the given
 * one, or a positive id of the caller's own texture.
 */
public interface IRecorderTextureCallBack {
    int onDrawFrame(int texture, float[] matrix, int prevTexture);
}
