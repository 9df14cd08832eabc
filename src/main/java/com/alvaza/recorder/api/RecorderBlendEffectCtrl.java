/*
 * Controls a blend effect in the preview: its range on the timeline and its flexible timing.
 */
package com.alvaza.recorder.api;

import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;

public interface RecorderBlendEffectCtrl extends RecorderResourceCtrlBase {
    BlendEffectObject getBlendEffect();

    void setTimelineRange(float start, float end);

    void setFlexibleParam(AEFragmentInfo.FlexibleTimeParam param);
}
