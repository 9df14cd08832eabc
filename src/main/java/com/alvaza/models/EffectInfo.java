/*
 * Holds the settings of one timeline effect: where its filter comes from, its time range, the
 * length, speed and repeat mode of its animation, and its binding to the clip the editor built.
 * build turns the filter source into renderer parameters and prefers the config over the bare id.
 * getInsertAtImp reaches the built layer through the bound EffectClip. The setters for range and
 * config return this, so calls can be chained.
 */
package com.alvaza.models;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.internal.EffectClip;

import java.util.List;

/**
 * A special effect on the video timeline: a filter by id or config, or an effect type, shown from
 * start to end time (seconds). One run of its animation lasts the single duration.
 */
public class EffectInfo implements Pip {
    /**
     * -1 stands for no built-in filter; build copies this id into the params only when there is no
     * config.
     */
    private int filterId = -1;
    private VisualFilterConfig filterConfig;
    private EffectType effectType;
    private float startTime;
    private float endTime;
    private float duration;
    /**
     * Starts at 1, normal speed.
     */
    private float speed = 1f;
    private boolean once;
    private boolean keepLastFrame;
    private int applyRange;
    private List keyFrames;
    private List uniformParamList;
    private MediaObject pipMediaObject;
    private Object bindObject;

    public EffectInfo(VisualFilterConfig filterConfig) {
        this.filterConfig = filterConfig;
    }

    /**
     * The built-in filter id; -1 when the effect is given by its type.
     */
    public int getFilterId() {
        return filterId;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public VisualFilterConfig getFilterConfig() {
        return filterConfig;
    }

    public EffectInfo setFilterConfig(VisualFilterConfig filterConfig) {
        this.filterConfig = filterConfig;
        return this;
    }

    public EffectType getEffectType() {
        return effectType;
    }

    public float getStartTime() {
        return startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    /**
     * Start and end are stored as given; nothing here checks that end comes after start.
     */
    public EffectInfo setTimelineRange(float start, float end) {
        this.startTime = start;
        this.endTime = end;
        return this;
    }

    /**
     * The length of one run of the effect's animation, in seconds; see {@link #getDuration()}.
     */
    public float getSingleDuration() {
        return duration;
    }

    /**
     * The same as {@link #getSingleDuration()}.
     */
    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * True when the animation runs once instead of looping over the range.
     */
    public boolean isOnce() {
        return once;
    }

    /**
     * True when a run-once animation keeps showing its last frame.
     */
    public boolean isKeepLastFrame() {
        return keepLastFrame;
    }

    /**
     * Both flags are set in one call, because keeping the last frame only has meaning for a
     * run-once animation.
     */
    public void setOnce(boolean once, boolean keepLastFrame) {
        this.once = once;
        this.keepLastFrame = keepLastFrame;
    }

    /**
     * 1 when the effect works on the media under it only, 0 when on the whole picture.
     */
    public int getApplyRange() {
        return applyRange;
    }

    public List getKeyFrames() {
        return keyFrames;
    }

    public List getUniformParamList() {
        return uniformParamList;
    }

    /**
     * The picture-in-picture media the effect works on, if any.
     */
    public MediaObject getPIPMediaobject() {
        return pipMediaObject;
    }

    /**
     * The filter for the renderer: the config's when there is one, otherwise the bare id.
     */
    public VisualM.FilterParams build() {
        // Example: with a config set, the result is the config's params and the id is ignored even
        // if one was set. Without a config the params are empty except for index: 12 after
        // setFilterId(12), or -1 if it was never called.
        VisualM.FilterParams params = filterConfig != null ? filterConfig.build()
                : new VisualM.FilterParams();
        if (filterConfig == null) {
            params.index = filterId;
        }
        return params;
    }

    /**
     * Binds the effect to what the editor built for it (an {@link EffectClip}), or unbinds it.
     */
    public void bindInternalObject(Object bindObject) {
        this.bindObject = bindObject;
    }

    @Override
    public Object getBindObject() {
        return bindObject;
    }

    @Override
    public VisualM getInsertAtImp() {
        // Nothing bound, or anything that is not an EffectClip, yields null.
        return bindObject instanceof EffectClip ? ((EffectClip) bindObject).getInsertAtImp() : null;
    }
}
