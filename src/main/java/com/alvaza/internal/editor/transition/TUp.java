/*
 * Builds the push-up transition: the shader id is the ordinal of TRANSITION_TO_UP, there are no
 * parameters, and the duration is passed on.
 */
package com.alvaza.internal.editor.transition;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.TransitionType;

/**
 * The second scene pushes the first one up.
 */
public class TUp extends TCustomShaderBase {
    public TUp(MGroup from, MGroup to, int durationMs) {
        super(from, to, TransitionType.TRANSITION_TO_UP.ordinal(), null, durationMs);
    }
}
