/*
 * Tracks the filter effects used while recording, keyed by the hashCode of their EffectInfo so
 * each info is wrapped only once. Effects are held both in an insertion-ordered list, which time,
 * reset and state updates walk, and in a sparse array used for lookup. addEffect and removeEffect
 * keep the two in step. Playback state arriving through the listener is forwarded to every effect.
 * Removing or clearing an effect destroys its effect object.
 */
package com.alvaza.recorder;

import android.util.SparseArray;

import com.alvaza.models.EffectInfo;
import com.alvaza.recorder.api.RecorderFilterEffectCtrl;

import app.config.RecorderListener;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 滤镜效果
 */

class FilterEffectManager implements RecorderListener {
    /**
     * Holds FilterEffectInfoEx objects in the order they were added.
     */
    private final ArrayList effects;
    /**
     * Maps EffectInfo.hashCode() to the same FilterEffectInfoEx objects that are held in effects.
     */
    private final SparseArray effectsById;
    private final RecorderPreviewUtil previewUtil;

    public FilterEffectManager(RecorderPreviewUtil previewUtil) {
        this.previewUtil = previewUtil;
        effects = new ArrayList();
        effectsById = new SparseArray();
    }

    /**
     * Passes the current time in milliseconds to each effect so it can pick its frame.
     */
    synchronized void updateTime(long milliseconds) {
        Iterator iterator = effects.iterator();
        while (iterator.hasNext()) {
            ((FilterEffectInfoEx) iterator.next()).updateFrame(milliseconds);
        }
    }

    public synchronized boolean clearEffects() {
        // Records whether anything was present before clearing, so the result reports whether the
        // call changed anything.
        boolean effected = effects.size() > 0;
        Iterator iterator = effects.iterator();
        while (iterator.hasNext()) {
            ((FilterEffectInfoEx) iterator.next()).getEffectObject().destroy();
        }
        effects.clear();
        effectsById.clear();
        return effected;
    }

    public void resetEffects() {
        Iterator iterator = effects.iterator();
        while (iterator.hasNext()) {
            ((FilterEffectInfoEx) iterator.next()).reset();
        }
    }

    /**
     * Adding an info whose hash is already registered returns the existing wrapper instead of
     * creating a new one. repeatTime is not used here. A null info gives null.
     */
    public synchronized RecorderFilterEffectCtrl addEffect(EffectInfo info, int repeatTime) {
        if (info == null) {
            return null;
        }
        FilterEffectInfoEx effectInfoEx = (FilterEffectInfoEx) effectsById.get(info.hashCode());
        if (effectInfoEx == null) {
            effectInfoEx = new FilterEffectInfoEx(previewUtil, info);
            effectsById.put(info.hashCode(), effectInfoEx);
            effects.add(effectInfoEx);
        }
        return effectInfoEx;
    }

    public synchronized boolean removeEffect(EffectInfo info) {
        FilterEffectInfoEx effectInfoEx;
        if (info == null) {
            return false;
        }
        effectInfoEx = (FilterEffectInfoEx) effectsById.get(info.hashCode());
        if (effectInfoEx != null) {
            effectsById.remove(info.hashCode());
            effects.remove(effectInfoEx);
            // The effect is destroyed only after it is removed from both collections, so later
            // updates no longer reach it.
            effectInfoEx.getEffectObject().destroy();
            return true;
        }
        return false;
    }

    @Override
    public void onStateChanged(boolean playing, boolean display) {
        Iterator iterator = effects.iterator();
        while (iterator.hasNext()) {
            ((FilterEffectInfoEx) iterator.next()).setSyncEnabled(playing, display);
        }
    }

    /**
     * Progress values are ignored, and only state changes are forwarded.
     */
    @Override
    public void onProgress(double progress) {
    }
}
