/*
 * Owns the particle effect controllers of the recorder preview, keyed by each Particle's hashCode
 * in a SparseArray alongside an ArrayList used for iteration. createEffect configures the
 * particle's effect for the output size and passes it to a lazily created
 * ParticleEffectController. updateEffects pushes recorder time to each controller, and state
 * changes decide whether they hold their position.
 */
package com.alvaza.recorder;

import android.util.SparseArray;

import com.alvaza.internal.editor.modal.ParticleEffect;
import com.alvaza.models.Particle;
import com.alvaza.recorder.api.RecorderParticleEffectCtrl;

import app.config.RecorderListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

class ParticleEffectManager implements RecorderListener {
    private RecorderPreviewUtil previewUtil;
    private ArrayList effects;
    /**
     * Kept in step with effects: every add and removal updates both.
     */
    private SparseArray effectMap;

    public ParticleEffectManager(RecorderPreviewUtil previewUtil) {
        this.previewUtil = previewUtil;
        effects = new ArrayList();
        effectMap = new SparseArray();
    }

    @Override
    public void onProgress(double duration) {

    }

    /**
     * Returns false for null or untracked particles; on a match the controller leaves both
     * collections and its particle is recycled.
     */
    public synchronized boolean removeEffect(Particle particle) {
        if (particle == null) {
            return false;
        }
        ParticleEffectController data = (ParticleEffectController) effectMap.get(particle.hashCode());
        if (data != null) {
            effectMap.remove(particle.hashCode());
            effects.remove(data);
            data.recycleParticle();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true only if there was something to clear; each Frame is destroyed and each particle
     * recycled before both collections are emptied.
     */
    public synchronized boolean clearEffects() {
        boolean ok = effects.size() > 0;
        Iterator<ParticleEffectController> iterator = effects.iterator();
        while (iterator.hasNext()) {
            ParticleEffectController rdm = iterator.next();
            rdm.getEffectCtrl().destroy();
            rdm.recycleParticle();
        }
        effects.clear();
        effectMap.clear();
        return ok;
    }

    public void resetEffects() {
        Iterator<ParticleEffectController> iterator = effects.iterator();
        while (iterator.hasNext()) {
            ParticleEffectController rdm = iterator.next();
            rdm.reset();
        }
    }

    synchronized void updateEffects(long currentTime) {
        Iterator<ParticleEffectController> iterator = effects.iterator();
        while (iterator.hasNext()) {
            ParticleEffectController rdm = iterator.next();
            rdm.updatePosition(currentTime);
        }
    }

    /**
     * The particle is recycled before its effect is read; the effect then gets the video height
     * and width as packed size, autoplay, no looping, and the particle's gravity or centre point
     * as offset.
     */
    RecorderParticleEffectCtrl createEffect(Particle particle) {
        RecorderConfigHelper builder = previewUtil.getRecordConfig();
        particle.recycle();
        ParticleEffect backup = particle.getEffect();
        backup.setPackedSize(builder.getVideoHeight(), builder.getVideoWidth());
        backup.setAutoPlay(true);
        backup.setOffset(particle.getGravityOrCenterPoint().x, particle.getGravityOrCenterPoint().y);
        backup.setLoop(false);
        return getOrCreateEffect(particle, backup);
    }

    private RecorderParticleEffectCtrl getOrCreateEffect(Particle particle, ParticleEffect data) {
        if (particle == null) {
            return null;
        }
        // A cached controller is returned unchanged; only a miss builds a new one.
        ParticleEffectController found = (ParticleEffectController) effectMap.get(particle.hashCode());
        if (found != null) {
            return found;
        }
        try {
            found = new ParticleEffectController(previewUtil, data, particle);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        effectMap.put(particle.hashCode(), found);
        effects.add(found);
        return found;
    }

    @Override
    public void onStateChanged(boolean pause, boolean restart) {
        Iterator<ParticleEffectController> iterator = effects.iterator();
        while (iterator.hasNext()) {
            ParticleEffectController rdm = iterator.next();
            // The pause flag becomes each controller's running state and restart its force flag,
            // so pausing freezes positions and a restart while paused snaps them to the recorder's
            // duration.
            rdm.updateActive(pause, restart);
        }
    }
}
