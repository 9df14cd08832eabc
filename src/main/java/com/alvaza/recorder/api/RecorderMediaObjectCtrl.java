/*
 * Controls a preview media object: its range and whether it is background.
 */
package com.alvaza.recorder.api;

import com.alvaza.models.MediaObject;

public interface RecorderMediaObjectCtrl extends RecorderResourceCtrlBase {
    MediaObject getMediaObject();

    MediaObject setTimelineRange(float start, float end);

    boolean isBackground();
}
