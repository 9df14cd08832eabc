/*
 * Turns a BlendEffectObject into a recorder blend layer. It copies the model, maps its effect type
 * to numeric effect and mask codes for a blend Frame, and plays the media through a MediaTrackCtrl
 * on track 0. Visibility, time range and flexible timing all go to that track, which get() exposes
 * as the track controller.
 */
package com.alvaza.recorder;

import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.recorder.api.RecorderBlendEffectCtrl;
import com.alvaza.recorder.modal.Frame;

import java.io.IOException;

class BlendEffectObjectEx extends BlendEffectObject implements RecorderBlendEffectCtrl,
        RecorderTrackCtrl.CtrlProvider {
    private final MediaTrackCtrl mEffect;

    public BlendEffectObjectEx(RecorderPreviewUtil previewUtil, BlendEffectObject object) throws IOException {
        super(object.getMediaPath(), object.getEffectObjectType(), object.getMaskClipType());
        setChromaColor(object.getChromaColor());

        // SCREEN maps to 2, CHROMA to 8 and MASK to 4; any other type leaves both codes at 0.
        int effectType = 0;
        int maskType = 0;
        switch (object.getEffectObjectType()) {
            case SCREEN:
                effectType = 2;

                break;
            case CHROMA:
                effectType = 8;

                break;
            case MASK:
                effectType = 4;

                // The mask code is 1, or 2 when the clip type is MASK_CLIP_TB.
                maskType = 1;
                if (getMaskClipType() == BlendEffectObject.EffectMaskClipType.MASK_CLIP_TB) {
                    maskType = 2;
                }
                break;
        }

        // This reads the chroma color that setChromaColor copied above, so those two steps must
        // stay in this order.
        final Frame frame = Frame.createBlendFrame(effectType, maskType, getChromaColor(), previewUtil);
        mEffect = new MediaTrackCtrl("RecorderCore(blend)", previewUtil, getMediaPath(),
                frame, 0, object.isForceSWDecoder());

        // This must follow the assignment of mEffect, because the override below writes to the
        // track.
        setTimelineRange(object.getTimelineFrom(), object.getTimelineTo());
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
    public BlendEffectObject getBlendEffect() {
        return this;
    }

    @Override
    public void setTimelineRange(float start, float end) {
        super.setTimelineRange(start, end);

        // The range goes to both the model and the track, and the flex rate is set only after both
        // hold it.
        mEffect.setTimeRange(start, end);

        mEffect.setFlexRate(getDuration());
    }

    @Override
    public void setFlexibleParam(final AEFragmentInfo.FlexibleTimeParam param) {
        // Only the track receives the parameter; the model keeps none of it.
        mEffect.setTimeParam(param);
    }

    @Override
    public RecorderTrackCtrl get() {
        return mEffect;
    }
}
