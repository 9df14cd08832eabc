/*
 * Wraps one particle effect as a preview layer inserted at index 0 and maps the recorder timeline
 * position onto the layer's progress between the effect's timeline start and end.
 */
package com.alvaza.recorder;

import com.alvaza.internal.editor.modal.ParticleEffect;
import com.alvaza.models.Particle;
import com.alvaza.recorder.api.RecorderParticleEffectCtrl;
import com.alvaza.recorder.modal.Frame;

import java.io.IOException;

class ParticleEffectController implements RecorderParticleEffectCtrl {
    private ParticleEffect effect;
    private Frame effectCtrl;
    private int duration;
    private int startOffset;
    private Particle particle;
    private boolean visible = true;
    private long position;
    private boolean running;
    private String tag = "RecorderCore(ParticleEffectObjectEx)";

    public ParticleEffectController(RecorderPreviewUtil previewUtil,
                                    ParticleEffect data, Particle particle) throws IOException {
        effect = data;
        this.particle = particle;
        startOffset = data.getTimelineStart();
        // Holds the timeline end, not a length; updatePosition subtracts startOffset to get the
        // span.
        duration = data.getTimelineEnd();
        effectCtrl = Frame.createParticleFrame(data, previewUtil);
        previewUtil.addLayerAt(effectCtrl, 0);
    }

    /**
     * While running is set, updatePosition keeps the stored position instead of following incoming
     * time; active together with force copies the recorder's duration into it and applies it at
     * once.
     */
    void updateActive(boolean active, boolean force) {
        running = active;
        if (running && force) {
            position = RecorderManager.getInstance().getDurationMs();
            updatePosition(position);
        }
    }

    public Frame getEffectCtrl() {
        return effectCtrl;
    }

    public void recycleParticle() {
        particle.recycle();
    }

    public void reset() {
        position = 0;
        running = false;
        effectCtrl.setEnabled(false);
    }

    @Override
    public ParticleEffect getParticleEffect() {
        return effect;
    }

    @Override
    public synchronized boolean isVisibility() {
        return visible;
    }

    @Override
    public synchronized void setVisibility(boolean visibility) {
        visible = visibility;
    }

    void updatePosition(long current) {
        if (!running) {
            position = current;
        }
        if (visible) {
            if (!effectCtrl.isEnabled()) {
                effectCtrl.setEnabled(true);
            }
            // Progress is the fraction of the span elapsed: start 1000, end 3000 and position 2000
            // give 0.5; no clamping is done here, so times past the end give values above 1.
            long pts = position - startOffset;

            long duration = this.duration - startOffset;
            if (duration > 0) {
                effectCtrl.setProgress(((float) pts) / duration);
            } else {
                effectCtrl.setProgress(0.0f);
            }
        } else {
            if (effectCtrl.isEnabled()) {
                effectCtrl.setEnabled(false);
            }
        }
    }
}
