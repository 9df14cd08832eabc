/*
 * Base of every transition drawn by a shader. A subclass chooses a shader id and optional
 * FilterParams; for the subclasses with a fixed id, the id is a TransitionType ordinal, so
 * reordering that enum changes which shader each one gets. The constructor fixes both values,
 * hands the two groups to T, and then sets the duration. The reverse flag can be changed at any
 * time. onApply does no drawing work on this side.
 */
package com.alvaza.internal.editor.transition;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.T;
import com.alvaza.internal.editor.modal.VisualM;

/**
 * A transition between two scene groups drawn by one of the native renderer's shaders. This side
 * holds which shader, its parameters and the direction; the renderer draws it (a plain stand-in
 * for the renderer's transition support).
 */
public abstract class TCustomShaderBase extends T {
    private final int shaderId;
    private final VisualM.FilterParams params;
    private boolean reverse;

    protected TCustomShaderBase(MGroup from, MGroup to, int shaderId, VisualM.FilterParams params,
                                int durationMs) {
        super(from, to);
        this.shaderId = shaderId;
        this.params = params;
        setDuration(durationMs);
    }


    /**
     * Plays the transition backwards.
     */
    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    /**
     * The renderer draws the shader over the overlap that {@link T} has set up.
     */
    @Override
    protected boolean onApply(EnhanceVideoEditor editor) {
        // Always true, since this side has nothing that can fail.
        return true;
    }
}
