/*
 * Turns a MediaObject into a recorder media layer. It builds a base Frame sized from the source,
 * copies its clip rect and rotation, and plays the media through a MediaTrackCtrl. The track is 2
 * for background media and 1 otherwise. Visibility and time range go to that track, which get()
 * exposes.
 */
package com.alvaza.recorder;

import com.alvaza.models.MediaObject;
import com.alvaza.recorder.api.RecorderMediaObjectCtrl;
import com.alvaza.recorder.modal.Frame;

import java.io.IOException;

class MediaObjectEx extends MediaObject implements RecorderTrackCtrl.CtrlProvider,
        RecorderMediaObjectCtrl {

    private final MediaTrackCtrl mEffect;
    private boolean mBackground;

    public MediaObjectEx(RecorderPreviewUtil previewUtil, MediaObject info, boolean background) throws IOException {
        super(info);
        mBackground = background;
        final Frame frame = Frame.createBaseFrame(info.getWidth(), info.getHeight(),
                previewUtil);
        // Clip rect and angle are taken once, here at construction.
        frame.setClipRect(getClipRect());
        frame.setRotation(getAngle());
        // Blend layers use track 0, so media tracks never collide with them.
        final int trackId = background ? 2 : 1;
        mEffect = new MediaTrackCtrl("RecorderCore(mediaObject)", previewUtil, getMediaPath(),
                frame, trackId, info.isForceSWDecoder());

        // This runs after mEffect is set, because the override writes to the track.
        setTimelineRange(info.getTimelineFrom(), info.getTimelineTo());
    }

    @Override
    public MediaObject getMediaObject() {
        return this;
    }

    @Override
    public boolean isVisibility() {
        return mEffect.isVisibility();
    }

    @Override
    public void setVisibility(boolean visibility) {
        mEffect.setVisibility(visibility);
    }

    @Override
    public RecorderTrackCtrl get() {
        return mEffect;
    }

    @Override
    public MediaObject setTimelineRange(float start, float end) {
        super.setTimelineRange(start, end);

        mEffect.setTimeRange(start, end);

        // The flex rate is set only after the model and the track both hold the new range.
        mEffect.setFlexRate(getDuration());
        return this;
    }

    @Override
    public boolean isBackground() {
        return mBackground;
    }

}
