/*
 * Builds the push-down transition: the shader id is the ordinal of TRANSITION_TO_DOWN, there are
 * no parameters, and the duration is passed on.
 */
package com.alvaza.internal.editor.transition;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.TransitionType;

/**
 * The second scene pushes the first one down.
 */
public class TDown extends TCustomShaderBase {
    public TDown(MGroup from, MGroup to, int durationMs) {
        super(from, to, TransitionType.TRANSITION_TO_DOWN.ordinal(), null, durationMs);
    }
}
