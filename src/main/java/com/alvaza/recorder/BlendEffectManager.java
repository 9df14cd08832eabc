/*
 * Specializes EffectManagerBase for blend effects: each BlendEffectObject is mapped to a
 * BlendEffectObjectEx controller built on first request, then cached, removed or released through
 * the base class's hash-keyed map.
 */
package com.alvaza.recorder;

import com.alvaza.models.BlendEffectObject;
import com.alvaza.recorder.api.RecorderBlendEffectCtrl;

import java.io.IOException;

class BlendEffectManager extends EffectManagerBase {

    BlendEffectManager(RecorderPreviewUtil previewUtil) {
        super(previewUtil);
    }

    @Override
    protected Object createCtrl(Object data) throws IOException {
        return createBlendCtrl((BlendEffectObject) data);
    }

    /**
     * Returns null when the blend is null or building its controller threw IOException.
     */
    RecorderBlendEffectCtrl getBlendCtrl(BlendEffectObject inner) {
        return (RecorderBlendEffectCtrl) getOrCreateCtrl(inner);
    }

    boolean removeBlend(BlendEffectObject blend) {
        return removeCtrl(blend);
    }

    boolean clearBlends() {
        return releaseAll();
    }

    protected RecorderBlendEffectCtrl createBlendCtrl(BlendEffectObject inner) throws IOException {
        return new BlendEffectObjectEx(previewUtil, inner);
    }
}
