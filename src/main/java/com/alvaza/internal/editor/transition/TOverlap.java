/*
 * Builds the fade transition: the shader id is the ordinal of TRANSITION_OVERLAP, there are no
 * parameters, and the duration is passed on.
 */
package com.alvaza.internal.editor.transition;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.TransitionType;

/**
 * The first scene fades into the second.
 */
public class TOverlap extends TCustomShaderBase {
    public TOverlap(MGroup from, MGroup to, int durationMs) {
        super(from, to, TransitionType.TRANSITION_OVERLAP.ordinal(), null, durationMs);
    }
}
