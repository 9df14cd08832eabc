/*
 * Builds a transition from any filter id the caller picks, together with its FilterParams, and
 * passes both unchanged to TCustomShaderBase. Unlike the subclasses with a fixed id, it also keeps
 * an overlap flag.
 */
package com.alvaza.internal.editor.transition;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;

/**
 * A transition drawn by a registered custom filter, with its parameters.
 */
public class TCustomShader extends TCustomShaderBase {
    /**
     * Starts false, and only setOverlap changes it.
     */
    private boolean overlap;

    public TCustomShader(MGroup from, MGroup to, int filterId, VisualM.FilterParams params,
                         int durationMs) {
        super(from, to, filterId, params, durationMs);
    }

    /**
     * Whether the scenes overlap for the transition instead of meeting at its middle.
     */
    public void setOverlap(boolean overlap) {
        this.overlap = overlap;
    }

}
