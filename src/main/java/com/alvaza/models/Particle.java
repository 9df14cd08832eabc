/*
 * Holds the settings of one particle effect on the timeline and builds its renderer layer lazily.
 * getEffect makes the ParticleEffect from the config, the centre and the start and end seconds,
 * and later calls reuse it until recycle releases it. refreshConfig pushes changed settings into a
 * layer that already exists, and getEffect(false) gives an exporter its own copy. The Pip methods
 * return the layer field directly, so they return null before the first getEffect and again after
 * recycle.
 */
package com.alvaza.models;

import android.graphics.PointF;

import com.alvaza.internal.editor.modal.ParticleEffect;
import com.alvaza.internal.editor.modal.VisualM;

/**
 * A particle effect (sparks, snow ...) over the video from start to end time (seconds), emitted at
 * a point given in fractions of the picture. The renderer's layer is made on first use.
 */
public class Particle implements Pip {
    private final ParticleEffect.ParticleConfig config;
    private final float timelineStart;
    private final float timelineEnd;
    private final PointF center;
    private ParticleEffect effect;

    public Particle(ParticleEffect.ParticleConfig config, float timelineStart, float timelineEnd,
                    PointF center) {
        this.config = config;
        this.timelineStart = timelineStart;
        this.timelineEnd = timelineEnd;
        // The point is copied, so later changes to the caller's PointF don't move the emitter;
        // copy() relies on this to give the new particle a point of its own.
        this.center = new PointF(center.x, center.y);
    }

    /**
     * A particle with the same settings and no layer.
     */
    public Particle copy() {
        return new Particle(config, timelineStart, timelineEnd, center);
    }

    /**
     * The point the particles come from, in fractions of the picture.
     */
    public PointF getGravityOrCenterPoint() {
        // This returns the held point itself, so changing it moves the emitter; refreshConfig
        // hands such a change to a layer that already exists.
        return center;
    }

    /**
     * This particle's layer, made with its settings on first use.
     */
    public ParticleEffect getEffect() {
        if (effect == null) {
            // Seconds become rounded milliseconds: start 1.5 and end 4.25 give a 2750 ms layer
            // placed at 1500..4250 ms.
            effect = new ParticleEffect(Math.round((timelineEnd - timelineStart) * 1000));
            effect.setConfig(config);
            effect.setOffset(center);
            effect.setTimeline(Math.round(timelineStart * 1000), Math.round(timelineEnd * 1000));
        }
        return effect;
    }

    /**
     * The layer for an editor: this particle's own one when {@code shared}, otherwise a copy of
     * it, so an export does not take the preview's layer away.
     */
    public ParticleEffect getEffect(boolean shared) {
        return shared ? getEffect() : new ParticleEffect(getEffect());
    }

    /**
     * Hands the settings to the layer again after they changed.
     */
    public void refreshConfig() {
        if (effect != null) {
            effect.setConfig(config);
            effect.setOffset(center);
        }
    }

    /**
     * Releases the layer; the next use makes a new one.
     */
    public void recycle() {
        if (effect != null) {
            // The layer is released before the reference is dropped; on a particle with no layer,
            // recycle does nothing.
            effect.release();
            effect = null;
        }
    }

    @Override
    public VisualM getInsertAtImp() {
        return effect;
    }

    @Override
    public Object getBindObject() {
        return effect;
    }
}
