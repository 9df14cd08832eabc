/*
 * A single method: a bitmap goes in and an array of points comes back.
 */
package com.alvaza.recorder.api;

import android.graphics.Bitmap;
import android.graphics.PointF;

/**
 * Handed in with a picture request: gives the face landmarks of the shot, so that face
 * adjustments can be applied to it.
 */
public interface Callback {
    PointF[] getFaceAdjust(Bitmap bitmap);
}
