/*
 * Keeps the path of a stroke picture and hands it to the renderer as the only string parameter of
 * a filter.
 */
package com.alvaza.models;

import com.alvaza.internal.editor.modal.VisualM;

/**
 * A hand-drawn matting mask of a media: the picture of the strokes that mark what to keep.
 */
public class MattingStrokeObject {
    private final String strokePath;

    public MattingStrokeObject(String strokePath) {
        this.strokePath = strokePath;
    }

    public VisualM.FilterParams build() {
        // Each call makes new params with only the stroke path set.
        return new VisualM.FilterParams().putString("stroke", strokePath);
    }
}
