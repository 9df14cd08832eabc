/*
 * Builds the gray-reveal transition: the shader id is the ordinal of TRANSITION_GRAY, and its one
 * parameter, "gray", holds the path of the gray picture as a string.
 */
package com.alvaza.internal.editor.transition;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.TransitionType;

/**
 * The second scene is revealed along a gray picture, darkest parts first.
 */
public class TGray extends TCustomShaderBase {
    public TGray(MGroup from, MGroup to, String grayAlphaPath, int durationMs) {
        super(from, to, TransitionType.TRANSITION_GRAY.ordinal(),
                new VisualM.FilterParams().putString("gray", grayAlphaPath), durationMs);
    }
}
