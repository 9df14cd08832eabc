/*
 * A single-method hook that runs for each frame. isPrimary is a boxed Boolean so that it can be
 * null, which a primitive boolean cannot express.
 */
package com.alvaza.listener;

import com.alvaza.models.ExtraDrawFrame;

/**
 * Draws over a frame of a media object or of the camera preview. Returns the texture to show: the
 * frame's own, or a positive id of the listener's texture. isPrimary tells whether the frame comes
 * from the primary layer of a media object, and is null when that does not apply.
 */
public interface ExtraDrawFrameListener {
    long onDrawFrame(ExtraDrawFrame frame, long timeMs, Boolean isPrimary);
}
