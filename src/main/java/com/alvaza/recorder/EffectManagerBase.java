/*
 * Keeps one controller per effect data object in a SparseArray keyed by the object's hashCode,
 * creating it lazily through the subclass's createCtrl. The same map fans out seek, restart,
 * pause/resume and speed callbacks to every stored controller. Each method synchronizes on the
 * manager, so lookups, removals and iterations do not interleave.
 */
package com.alvaza.recorder;

import android.util.SparseArray;

import app.config.RecorderListener;

import java.io.IOException;

abstract class EffectManagerBase implements RecorderListener {
    /**
     * Values are CtrlProvider instances; two data objects with equal hashCode share one slot, so
     * the second lookup returns the first one's controller.
     */
    private SparseArray ctrlMap;
    final RecorderPreviewUtil previewUtil;

    EffectManagerBase(RecorderPreviewUtil previewUtil) {
        this.previewUtil = previewUtil;
        ctrlMap = new SparseArray();
    }

    synchronized void seekAll(long currentTime) {
        for (int i = 0; i < ctrlMap.size(); i++) {
            RecorderTrackCtrl.CtrlProvider provider = (RecorderTrackCtrl.CtrlProvider) ctrlMap.valueAt(i);
            if (provider != null) {
                provider.get().seek(currentTime);
            }
        }
    }

    /**
     * Must return a RecorderTrackCtrl.CtrlProvider, because getOrCreateCtrl casts the result to
     * that type before storing it.
     */
    protected abstract Object createCtrl(Object data) throws IOException;

    protected synchronized boolean removeCtrl(Object data) {
        if (data == null) {
            return false;
        }
        RecorderTrackCtrl.CtrlProvider provider = (RecorderTrackCtrl.CtrlProvider) ctrlMap.get(data.hashCode());
        if (provider != null) {
            ctrlMap.remove(data.hashCode());
            provider.get().release();
            return true;
        } else {
            return false;
        }
    }

    public synchronized void restartAll() {
        for (int i = 0; i < ctrlMap.size(); i++) {
            RecorderTrackCtrl.CtrlProvider provider = (RecorderTrackCtrl.CtrlProvider) ctrlMap.valueAt(i);
            provider.get().restart();
        }
    }

    protected synchronized Object getOrCreateCtrl(Object data) {
        if (data == null) {
            return null;
        }
        RecorderTrackCtrl.CtrlProvider found = (RecorderTrackCtrl.CtrlProvider) ctrlMap.get(data.hashCode());
        if (found != null) {
            return found;
        }
        // A failed creation stores nothing, so the next call for the same data tries again.
        try {
            found = (RecorderTrackCtrl.CtrlProvider) createCtrl(data);
        } catch (IOException e) {
            return null;
        }
        ctrlMap.put(data.hashCode(), found);
        return found;
    }

    /**
     * Returns true only if at least one controller existed; each one is released before the map is
     * emptied.
     */
    protected synchronized boolean releaseAll() {
        boolean ok = ctrlMap.size() > 0;
        for (int i = 0; i < ctrlMap.size(); i++) {
            RecorderTrackCtrl.CtrlProvider provider = (RecorderTrackCtrl.CtrlProvider) ctrlMap.valueAt(i);
            provider.get().release();
        }
        ctrlMap.clear();
        return ok;
    }

    @Override
    public synchronized void onStateChanged(boolean pause, boolean restart) {
        for (int i = 0; i < ctrlMap.size(); i++) {
            RecorderTrackCtrl.CtrlProvider provider = (RecorderTrackCtrl.CtrlProvider) ctrlMap.valueAt(i);
            provider.get().onStateChanged(pause, restart);
        }
    }

    @Override
    public synchronized void onProgress(double duration) {
        for (int i = 0; i < ctrlMap.size(); i++) {
            RecorderTrackCtrl.CtrlProvider provider = (RecorderTrackCtrl.CtrlProvider) ctrlMap.valueAt(i);
            provider.get().onProgress(duration);
        }
    }
}
