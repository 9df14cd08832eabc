/*
 * Drives one video layer on the recorder preview from a RecordMediaPlayer and keeps the player in
 * step with the recording timeline. The constructor adds the disabled Frame at a layer index and,
 * given a path, sets up a paused, non-repeating player that renders into it. seek and
 * onStateChanged both go through seekInternal, which enables the layer, maps recorder time to
 * player time inside the configured window and starts, pauses or re-seeks the player; onProgress
 * sets playback speed.
 */
package com.alvaza.recorder;

import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.internal.FlexibleTimeHelper;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.recorder.modal.Frame;
import com.alvaza.internal.editor.utils.EditorLog;

import java.io.IOException;

class MediaTrackCtrl implements RecorderTrackCtrl {
    private final String logTag;
    private RecordMediaPlayer player;
    private final RecorderPreviewUtil previewUtil;
    private final Frame effectCtrl;
    private long currentPts;
    private boolean paused;
    private long startTime;
    private long endTime;
    private float flexRate;
    private AEFragmentInfo.FlexibleTimeParam timeParam;
    private boolean visible = true;

    public MediaTrackCtrl(String logTag,
                          RecorderPreviewUtil previewUtil,
                          String path,
                          Frame effectCtrl, int index,
                          boolean software) throws IOException {
        this.previewUtil = previewUtil;
        this.logTag = logTag;
        this.effectCtrl = effectCtrl;
        effectCtrl.setEnabled(false);
        previewUtil.addLayerAt(effectCtrl, index);
        if (path != null) {
            player = new RecordMediaPlayer(previewUtil);
            player.setDataSource(path);
            player.enableHWDecoder(!software);
            player.setOutputFrame(effectCtrl);
            player.setAutoRepeat(false);
            player.pause();
        }
    }

    private float getFlexRate() {
        return flexRate;
    }

    /**
     * Converts seconds to milliseconds; an end of zero or less means the window has no upper
     * bound.
     */
    public void setTimeRange(float startTime, float endtime) {
        this.startTime = (int) (startTime * 1000);
        this.endTime = (int) (endtime * 1000);
        if (this.endTime <= 0) {
            this.endTime = Long.MAX_VALUE;
        }
    }

    @Override
    public void restart() {
        effectCtrl.setEnabled(false);
        currentPts = 0;
        paused = false;
        if (player != null) {
            player.seekTo(0);
            player.start();
        }
    }

    public void pausePlayer() {
        effectCtrl.setEnabled(false);
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            }
        }
    }

    @Override
    public boolean isVisibility() {
        return visible;
    }

    @Override
    public void setVisibility(boolean visibility) {
        visible = visibility;
        if (!visible) {
            effectCtrl.setEnabled(false);
        }
    }

    public MediaTrackCtrl setFlexRate(float v) {
        flexRate = v;
        return this;
    }

    public MediaTrackCtrl setTimeParam(AEFragmentInfo.FlexibleTimeParam timeParam) {
        this.timeParam = timeParam;
        return this;
    }

    @Override
    public void seek(long pts) {
        seekInternal(pts, true);
    }

    private void seekInternal(long pts, boolean positionUpdated) {
        // External seeks are ignored while paused; the restart path in onStateChanged passes false
        // so it still runs.
        if (paused && positionUpdated) {
            return;
        }
        currentPts = pts;
        if (visible) {
            // On first enable the looping flag is turned on as a one-shot marker that forces a
            // resync below; when the recorder cannot record, the current pts becomes the player's
            // zero point.
            if (!effectCtrl.isEnabled()) {
                effectCtrl.setEnabled(true);
                if (player != null && player.isPrepared()) {
                    player.setLooping(true);
                    if (!RecorderManager.getInstance().canRecord()) {
                        player.mLastPosition = pts;
                    }
                }
            }
            if (player != null && player.isPrepared()) {
                // For example currentPts 5000, mLastPosition 1000, startTime 500 and duration 3000
                // give 4000, inside the window, then (4000 − 500) % 3000 = 500.
                long playerPts = (int) (this.currentPts - player.mLastPosition);
                if (playerPts >= startTime && playerPts <= endTime) {
                    playerPts = (playerPts - startTime) % player.getDuration();
                    if (player.isLooping()) {
                        // While the marker is set, the player seeks on an external seek or on
                        // drift of 200 ms or more; the marker is then cleared, so later calls skip
                        // this block until the layer is re-enabled or restarted.
                        if (positionUpdated || Math.abs(player.getCurrentPosition() - playerPts) >= 200) {
                            EditorLog.error(logTag, "Player seek, current:" + player.getCurrentPosition() + ", update pts:" + playerPts +
                                    ",speed:" + player.getSpeed() + ",duration:" + player.getDuration());
                            player.seekTo((int) playerPts);
                        }
                        player.setLooping(false);
                    }
                    if (positionUpdated && !player.isPlaying()) {
                        if (RecorderCore.isRecording()) {
                            if (previewUtil != null && previewUtil.getMaxFrameRate() > player.getDuration() + 200) {
                                player.start();
                            }
                        } else {
                            player.start();
                        }
                    }
                } else {
                    // Outside the window the player is paused but the layer stays enabled.
                    if (player.isPlaying()) {
                        player.pause();
                    }
                }
            }
            if (timeParam != null) {
                // Flexible-time remapping runs only when flexRate is infinite; the returned
                // progress fraction times the duration gives the target, and the player seeks only
                // if it is more than 500 ms off.
                if (Float.isInfinite(getFlexRate())) {
                    float rate = FlexibleTimeHelper.getProgress(timeParam, (float) player.getDuration() / 1000, getFlexRate(), ((float) (currentPts - startTime) / 1000.0f));
                    int pos = (int) (rate * (float) player.getDuration());
                    if (Math.abs(pos - player.getCurrentPosition()) > 500) {
                        player.seekTo(pos);
                    }
                }
            }
        } else {
            if (effectCtrl.isEnabled()) {
                pausePlayer();
            }
        }
    }


    @Override
    public void release() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        effectCtrl.detach();
        effectCtrl.releaseInternal();
    }

    @Override
    public void onStateChanged(boolean pause, boolean restart) {
        paused = pause;
        if (player != null && player.isPrepared()) {
            // Restart zeroes the player's offset and sets the resync marker again, then syncs to
            // the recorder's current duration before pausing or resuming.
            if (restart) {
                player.mLastPosition = 0;
                player.setLooping(true);
                seekInternal(RecorderManager.getInstance().getDurationMs(), false);
            }
            if (pause) {
                player.pause();
            } else {
                player.start();
            }
        }
    }

    @Override
    public void onProgress(double duration) {
        if (player != null) {
            // A layer speed ratio of 2 plays the clip at 0.5x.
            player.setSpeed(1d / duration);
        }
    }
}
