package com.alvaza.models.internal;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectResourceStore;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;

import java.util.List;

/**
 * An effect as placed on the built timeline: its filter or type, its range in timeline seconds and
 * the layer the editor made for it. As an {@link EffectResourceStore} it keeps the data an effect
 * generator made, so a rebuild gives the same effect.
 */
public class EffectClip extends EffectResourceStore {
    private final VisualFilterConfig filterConfig;
    private final int filterId;
    private final int singleDurationMs;
    private final EffectType type;
    private final float startTime;
    private final float endTime;
    private final MediaObject pipMediaObject;
    private final int applyRange;
    private final Object[] extras;
    private int effectIndex;
    private List effectResources;
    private List filterPresets;
    private FilterPresetInfo presetInfo;
    private VisualM effect;

    /**
     * The clip of an effect at its own range; the effect is bound to this clip.
     */
    public EffectClip(EffectInfo info) {
        this(info.getFilterConfig(), info.getFilterId(), Math.round(info.getSingleDuration() * 1000),
                info.getEffectType(), info.getStartTime(), info.getEndTime(),
                info.getPIPMediaobject(), info.getApplyRange());
        info.bindInternalObject(this);
    }

    /**
     * @param singleDurationMs one run of the effect's animation
     * @param extras           what the effect's parser needs besides the range
     */
    public EffectClip(VisualFilterConfig filterConfig, int filterId, int singleDurationMs,
                      EffectType type, float startTime, float endTime,
                      MediaObject pipMediaObject, int applyRange, Object... extras) {
        this.filterConfig = filterConfig;
        this.filterId = filterId;
        this.singleDurationMs = singleDurationMs;
        this.type = type;
        this.startTime = startTime;
        this.endTime = endTime;
        this.pipMediaObject = pipMediaObject;
        this.applyRange = applyRange;
        this.extras = extras;
    }

    /**
     * A clip with the same settings and stored data; the built layer is not carried over.
     */
    public EffectClip copy() {
        EffectClip copy = new EffectClip(filterConfig, filterId, singleDurationMs, type,
                startTime, endTime, pipMediaObject, applyRange, extras);
        copy.effectIndex = effectIndex;
        copy.effectResources = effectResources;
        copy.filterPresets = filterPresets;
        copy.presetInfo = presetInfo;
        copy.setData(getData());
        return copy;
    }

    public VisualFilterConfig getFilterConfig() {
        return filterConfig;
    }

    public int getFilterId() {
        return filterId;
    }

    public int getSingleDurationMs() {
        return singleDurationMs;
    }

    public EffectType getEffectType() {
        return type;
    }

    /**
     * The same as {@link #getEffectType()}.
     */
    public EffectType getType() {
        return type;
    }

    public float getStartTime() {
        return startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    public MediaObject getPipMediaObject() {
        return pipMediaObject;
    }

    public int getApplyRange() {
        return applyRange;
    }

    public Object[] getExtras() {
        return extras;
    }

    public int getEffectIndex() {
        return effectIndex;
    }

    public List getEffectResources() {
        return effectResources;
    }

    public List getFilterPresets() {
        return filterPresets;
    }

    public FilterPresetInfo getPresetInfo() {
        return presetInfo;
    }

    /**
     * Binds the effect layer the editor built for this clip.
     */
    public void setEffect(VisualM effect) {
        this.effect = effect;
    }

    public VisualM getInsertAtImp() {
        return effect;
    }
}
