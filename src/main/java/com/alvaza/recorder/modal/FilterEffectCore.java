/*
 * A single static factory; the private constructor keeps the class from being instantiated.
 */
package com.alvaza.recorder.modal;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.recorder.RecorderPreviewUtil;

/**
 * Builds the preview layer of a recorder filter effect: an AnimationEffects carrying the filter,
 * open on the whole timeline, since the effect's own controller switches it on and off and sets
 * its progress.
 */
public final class FilterEffectCore {
    private FilterEffectCore() {
    }

    public static Frame createFilterFrame(int filterId, VisualM.FilterParams params, RecorderPreviewUtil previewUtil) {
        // The range 0 to Integer.MAX_VALUE leaves no preview time outside the layer; the Frame
        // also keeps previewUtil.
        return new Frame(new AnimationEffects(filterId, params, 0, Integer.MAX_VALUE), previewUtil);
    }
}
