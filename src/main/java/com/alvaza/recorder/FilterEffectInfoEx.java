/*
 * Wraps an EffectInfo as a filter layer that the recorder drives by time. The constructor builds a
 * filter Frame, inserts it at layer 0 and disables it. updateFrame is then called with each new
 * time: it enables the frame inside the effect's range and sets its progress, and disables it
 * otherwise. Setters for the filter id and config push fresh parameters into the frame when it is
 * an AnimationEffects. In sync mode the current time stays fixed at the recorder duration that
 * setSyncEnabled captured.
 */
package com.alvaza.recorder;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.recorder.api.RecorderFilterEffectCtrl;
import com.alvaza.recorder.modal.FilterEffectCore;
import com.alvaza.recorder.modal.Frame;
import com.alvaza.utils.MiscUtils;

import uniform.ParamBuilder;

class FilterEffectInfoEx extends EffectInfo implements RecorderFilterEffectCtrl {
    /**
     * This frame is inserted at layer index 0 and stays disabled until updateFrame finds the time
     * in range.
     */
    private final Frame mEffect;

    /**
     * While true, updateFrame leaves mCurrentTime unchanged.
     */
    private boolean mSyncEnabled;
    private long mCurrentTime;

    public FilterEffectInfoEx(RecorderPreviewUtil previewUtil, EffectInfo info) {
        super(info.getFilterConfig());

        // The overrides run here, before mEffect is set, so refreshAnimation must allow a null
        // frame.
        setFilterId(info.getFilterId());
        setDuration(info.getDuration());
        setTimelineRange(info.getStartTime(), info.getEndTime());
        setOnce(info.isOnce(), info.isKeepLastFrame());
        setSpeed(info.getSpeed());

        final VisualM.FilterParams params = buildVisualParam();
        mEffect = FilterEffectCore.createFilterFrame(getFilterId(),
                params, previewUtil);
        mEffect.setEnabled(false);
        previewUtil.addLayerAt(mEffect, 0);
    }

    private void refreshAnimation() {
        if (mEffect != null && mEffect.getInternalFrame() instanceof AnimationEffects) {
            ((AnimationEffects) mEffect.getInternalFrame())
                    .setFilterPointer(getFilterId(), buildVisualParam());
        }
    }

    /**
     * Durations are stored in seconds and converted to milliseconds here.
     */
    private VisualM.FilterParams buildVisualParam() {
        VisualM.FilterParams params;
        if (getFilterConfig() != null) {
            params = getFilterConfig().build();
            params.setDuration(MiscUtils.s2ms(getSingleDuration()));
        } else {
            params = ParamBuilder.buildParams(MiscUtils.s2ms(getSingleDuration()),
                    getUniformParamList());
        }
        return params;
    }

    /**
     * These hold the range in milliseconds, truncated from seconds, so 2.9999 s becomes 2999.
     */
    private int mStartMs;
    private int mEndMs;
    /**
     * This is the start point for loop progress, set at time 0 or on the first visible call.
     */
    private long mBaseTime;
    private boolean mVisible = true;

    void updateFrame(final long newTimeMs) {
        if (!mSyncEnabled) {
            mCurrentTime = newTimeMs;
        }

        // Time zero restarts the effect: it becomes visible again and the base time resets.
        if (newTimeMs == 0) {
            mVisible = true;
            mBaseTime = newTimeMs;
        }

        if (mVisible) {
            if (mBaseTime == 0) {
                mBaseTime = newTimeMs;
            }

            // The start is tested against mCurrentTime and the end against newTimeMs; they differ
            // only in sync mode. A range of 0 to 0 means the effect is always active.
            if (((mCurrentTime >= mStartMs) && (newTimeMs < mEndMs)) || ((mStartMs == mEndMs) && (mStartMs == 0))) {
                if (!mEffect.isEnabled()) {
                    mEffect.setEnabled(true);
                    // On first enable, the range and id are applied again and the animation
                    // parameters are rebuilt.
                    syncFrom(this);
                }
                final long actTime = mCurrentTime - mBaseTime;
                final long durationMs = mEndMs - mStartMs;
                if (durationMs > 0) {
                    // Progress counts from mStartMs. With a range of 1000 to 3000 and a current
                    // time of 1500, progress is 0.25.
                    mEffect.setProgress((float) (mCurrentTime - mStartMs) / durationMs);
                } else if (getSingleDuration() > 0) {
                    // With a span of 2000 ms and actTime 4500, the loop progress is 500 / 2000 =
                    // 0.25.
                    final long spanMs = MiscUtils.s2ms(getSingleDuration());
                    float progress;
                    // A once-only effect past its span hides itself, unless it keeps its last
                    // frame, which is held at 0.99.
                    if (isOnce() && actTime > spanMs) {
                        if (!isKeepLastFrame()) {
                            mVisible = false;

                            mEffect.setEnabled(false);
                            return;
                        }
                        progress = 0.99f;
                    } else {
                        progress = (float) (actTime % spanMs) / spanMs;
                    }
                    mEffect.setProgress(progress);
                } else {
                    // With no range and no duration, progress stays 0.
                    mEffect.setProgress(0);
                }
                return;
            }
        }

        // This runs when the effect is hidden or out of range.
        if (mEffect.isEnabled()) {
            mEffect.setEnabled(false);
        }
    }

    public Frame getEffectObject() {
        return mEffect;
    }

    /**
     * This clears the time and sync mode but leaves mVisible as it is.
     */
    public void reset() {
        mCurrentTime = 0;
        mSyncEnabled = false;
        mEffect.setEnabled(false);
    }

    @Override
    public synchronized boolean isVisibility() {
        return mVisible;
    }

    @Override
    public EffectInfo getEffectInfo() {
        return this;
    }

    @Override
    public EffectInfo setFilterConfig(VisualFilterConfig filterConfig) {
        super.setFilterConfig(filterConfig);
        refreshAnimation();
        return this;
    }

    @Override
    public void setFilterId(final int filterId) {
        super.setFilterId(filterId);
        refreshAnimation();
    }

    @Override
    public EffectInfo setTimelineRange(float start, float end) {
        super.setTimelineRange(start, end);
        mStartMs = (int) (getStartTime() * 1000);
        mEndMs = (int) (getEndTime() * 1000);
        return this;
    }

    @Override
    public synchronized void setVisibility(boolean visibility) {
        mVisible = visibility;
    }

    public void syncFrom(EffectInfo info) {
        setFilterId(info.getFilterId());
        setTimelineRange(info.getStartTime(), info.getEndTime());

        refreshAnimation();
    }

    /**
     * The frame refreshes only when both flags are set, using the recorder duration as the fixed
     * time.
     */
    void setSyncEnabled(boolean syncEnabled, final boolean refreshEnabled) {
        mSyncEnabled = syncEnabled;
        if (syncEnabled && refreshEnabled) {
            mCurrentTime = RecorderManager.getInstance().getDurationMs();
            updateFrame(mCurrentTime);
        }
    }

}
