/*
 * Holds one keyframe of a visual filter: a time and its own copy of the filter's values. build()
 * turns this frame and the frame after it into filter params that carry the strength from one
 * frame to the next. Callers set the time and values first, then call build on each frame with its
 * successor.
 */
package com.alvaza.models;

import com.alvaza.internal.editor.modal.VisualM;

/**
 * The values of a filter at one moment (seconds from the media's start).
 */
public class VisualFilterConfigKeyFrame {
    private final int filterId;
    private float atTime;
    private VisualFilterConfig param;

    public VisualFilterConfigKeyFrame(int filterId) {
        this.filterId = filterId;
        // Starts from a fresh config for the same filter id, so build works even if setParam is
        // never called.
        this.param = new VisualFilterConfig(filterId);
    }

    public float getAtTime() {
        return atTime;
    }

    public void setAtTime(float atTime) {
        this.atTime = atTime;
    }

    /**
     * Takes a copy of the filter's values.
     */
    public void setParam(VisualFilterConfig param) {
        this.param = param.copy();
    }

    /**
     * The filter going linearly from this frame's strength to that of {@code next}; the other
     * values are this frame's.
     */
    public VisualM.FilterParams build(VisualFilterConfigKeyFrame next) {
        // Only defaultValue is carried between the two frames; next must not be null, and nothing
        // else is read from it.
        VisualM.FilterParams params = new VisualM.FilterParams(param.defaultValue,
                next.param.defaultValue, VisualM.Interpolation.LINER);
        params.index = filterId;
        // The index is set before the other values are written, and those values come from this
        // frame's config alone.
        param.putValues(params);
        return params;
    }
}
