/*
 * Builds the white flash: the shader id is the ordinal of TRANSITION_BLINK_WHITE, there are no
 * parameters, and the duration is passed on.
 */
package com.alvaza.internal.editor.transition;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.TransitionType;

/**
 * A flash to white between the scenes.
 */
public class TBlinkWhite extends TCustomShaderBase {
    public TBlinkWhite(MGroup from, MGroup to, int durationMs) {
        super(from, to, TransitionType.TRANSITION_BLINK_WHITE.ordinal(), null, durationMs);
    }
}
