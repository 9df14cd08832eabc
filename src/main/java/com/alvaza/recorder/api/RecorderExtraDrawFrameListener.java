/*
 * Adds hooks around each preview frame, and one for teardown, to the extra-draw listener.
 */
package com.alvaza.recorder.api;

import com.alvaza.listener.ExtraDrawFrameListener;

/**
 * An extra-draw listener for the camera preview, also told when each frame's drawing begins and
 * ends and when the preview is destroyed.
 */
public interface RecorderExtraDrawFrameListener extends ExtraDrawFrameListener {
    void onDrawFrameBegin();

    void onDrawFrameEnd();

    void onDestroyed();
}
