/*
 * Exposes the ParticleEffect that a preview control stands for.
 */
package com.alvaza.recorder.api;

import com.alvaza.internal.editor.modal.ParticleEffect;

public interface RecorderParticleEffectCtrl extends RecorderResourceCtrlBase {
    ParticleEffect getParticleEffect();
}
