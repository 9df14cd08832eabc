/*
 * Contract for a timeline-driven track controller: besides the recorder's pause and speed
 * callbacks it must support seeking, restarting and releasing.
 */
package com.alvaza.recorder;

import com.alvaza.recorder.api.RecorderResourceCtrlBase;

import app.config.RecorderListener;

interface RecorderTrackCtrl extends RecorderListener, RecorderResourceCtrlBase {
    void release();

    void seek(long pts);

    @Override
    void onProgress(double layerSpeedRatio);

    @Override
    void onStateChanged(boolean pause, boolean restart);

    void restart();

    public interface CtrlProvider {
        RecorderTrackCtrl get();
    }
}
