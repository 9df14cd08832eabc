/*
 * Builds the black flash: the shader id is the ordinal of TRANSITION_BLINK_BLACK, there are no
 * parameters, and the duration is passed on.
 */
package com.alvaza.internal.editor.transition;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.TransitionType;

/**
 * A flash to black between the scenes.
 */
public class TBlinkBlack extends TCustomShaderBase {
    public TBlinkBlack(MGroup from, MGroup to, int durationMs) {
        super(from, to, TransitionType.TRANSITION_BLINK_BLACK.ordinal(), null, durationMs);
    }
}
