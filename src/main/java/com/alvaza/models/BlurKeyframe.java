/*
 * A blur keyframe fixes its blur type at construction and takes its time, centre, intensity and
 * inner radius through chainable setters. build pairs this frame with the next one to produce
 * FilterParams that hold both ends of each value, and the static put writes those pairs under
 * fixed keys.
 */
package com.alvaza.models;

import android.graphics.PointF;

import com.alvaza.internal.editor.modal.VisualM;

/**
 * The state of a {@link VisualFilterConfig.BlurConfig} at one moment (seconds from the media's
 * start).
 */
public class BlurKeyframe {
    private final int blurType;
    private float atTime;
    /**
     * Stays at (0.5, 0.5) unless setCenterPointF is called.
     */
    private PointF centerPointF = new PointF(0.5f, 0.5f);
    private float intensity;
    private float innerRadius;

    public BlurKeyframe(int blurType) {
        this.blurType = blurType;
    }

    public float getAtTime() {
        return atTime;
    }

    public BlurKeyframe setAtTime(float atTime) {
        this.atTime = atTime;
        return this;
    }

    public BlurKeyframe setCenterPointF(PointF centerPointF) {
        // Copies the point, so later changes to the caller's PointF do not move this keyframe; a
        // null argument throws a NullPointerException.
        this.centerPointF = new PointF(centerPointF.x, centerPointF.y);
        return this;
    }

    public BlurKeyframe setIntensity(float intensity) {
        this.intensity = intensity;
        return this;
    }

    public BlurKeyframe setInnerRadius(float innerRadius) {
        this.innerRadius = innerRadius;
        return this;
    }

    /**
     * The blur going linearly from this state to {@code next}.
     */
    public VisualM.FilterParams build(BlurKeyframe next) {
        // The type comes from this frame alone; next's type is never read.
        return put(new VisualM.FilterParams(), blurType, centerPointF, next.centerPointF,
                intensity, next.intensity, innerRadius, next.innerRadius);
    }

    static VisualM.FilterParams put(VisualM.FilterParams params, int blurType, PointF center,
                                    PointF nextCenter, float intensity, float nextIntensity,
                                    float innerRadius, float nextInnerRadius) {
        return params.putInt("type", blurType)
                .putPointF("center", center, nextCenter)
                .putFloat("intensity", intensity, nextIntensity)
                .putFloat("innerRadius", innerRadius, nextInnerRadius);
    }
}
