/*
 * Builds the push-left transition: the shader id is the ordinal of TRANSITION_TO_LEFT, there are
 * no parameters, and the duration is passed on.
 */
package com.alvaza.internal.editor.transition;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.TransitionType;

/**
 * The second scene pushes the first one to the left.
 */
public class TLeft extends TCustomShaderBase {
    public TLeft(MGroup from, MGroup to, int durationMs) {
        super(from, to, TransitionType.TRANSITION_TO_LEFT.ordinal(), null, durationMs);
    }
}
