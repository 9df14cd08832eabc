/*
 * Records what a VirtualVideoView renders, acting as the view's renderer-state listener and
 * audio-data listener. The Recorder is created at construction, but its GL encoding path is ready
 * only after initialize runs with a current EGL context, called lazily from getFrameShotRequest. A
 * start requested through applyEffect before that point is remembered and carried out inside
 * initialize. After each frame is drawn it is fed to the recorder. Audio comes either from an
 * AudioRecordThread or from the view's PCM and mix callbacks. Renderer release or recycle stops
 * recording, and the recorder is freed once.
 */
package com.alvaza.recorder;

import android.graphics.Color;
import android.opengl.EGL14;
import android.os.SystemClock;

import com.alvaza.VirtualVideoView;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.internal.editor.utils.EditorLog;
import com.alvaza.internal.view.GL2ViewBase;
import com.alvaza.recorder.api.IRecorderSourceCustom;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import app.shot.ErrorLogger;

/**
 * VideoView 预览下的录制类
 */

class SourceCustomRecorder implements IRecorderSourceCustom, AudioRecordThread.AudioRecordListener, SurfaceRenderer.RendererStateListener, EnhanceVideoEditor.FrameDataListener {

    private GL2ViewBase glView;
    /**
     * Used both from renderer callbacks and from the caller's thread. The released flag ensures
     * its teardown runs once.
     */
    private final Recorder recorder;
    private final AtomicBoolean released;
    private AudioRecordThread audioRecorder;
    /**
     * True only after initializeTransmit succeeds. It gates the deferred start and the lazy
     * initialize in getFrameShotRequest.
     */
    private boolean eglReady;
    /**
     * Set by applyEffect while the encoder is not ready, and cleared after initialize makes the
     * start attempt.
     */
    private boolean pendingStart;
    /**
     * Read once from the shared config at construction, so later config changes don't turn audio
     * capture on or off for this instance.
     */
    private final boolean audioEnabled;
    private VirtualVideoView videoView;

    /**
     * Registers for renderer and audio callbacks, then keeps the view so recycle and
     * onRendererReleased can unregister them.
     */
    public SourceCustomRecorder(VirtualVideoView videoView) {
        this();
        if (videoView != null) {
            videoView.getInternalView().setRendererStateListener(this);
            videoView.getInternalView().setAudioDataCallbackListener(this);
        }
        this.videoView = videoView;
    }

    SourceCustomRecorder() {
        recorder = new Recorder(2);
        // Any status report stops the microphone thread, whatever the status value is.
        recorder.setRecordListener(new Recorder.RecordStatusListener() {
            @Override
            public void onStatus(int status, String error) {
                if (audioRecorder != null) {
                    audioRecorder.stopRecording();
                    audioRecorder = null;
                }
            }
        });
        released = new AtomicBoolean();
        audioEnabled = RecorderManager.getInstance().getConfig().isEnableAudioRecorder();
    }

    @Override
    public boolean initialize(GL2ViewBase v, int width, int height) {
        this.glView = v;
        // Stores the preview size in the shared config first, then configures the recorder.
        RecorderManager.getInstance().getConfig().updatePreviewSize(width, height);
        recorder.configure(null);
        if (null != v) {
            // Binds the encoder to the EGL context that is current on the calling thread, so this
            // must run on the GL thread.
            eglReady = recorder.initializeTransmit(EGL14.eglGetCurrentContext());
            recorder.setPreviewSize(width, height);
            // Managers are notified with 1 on success and -1 on failure.
            RecorderManager.getInstance().notifyInfo(eglReady ? 1 : -1, null);
            if (eglReady && pendingStart) {
                if (audioEnabled)
                    startAudio();
                else
                    try {
                        recorder.startRecord();
                    } catch (RecorderException e) {
                        RecorderManager.getInstance().notifyRecordFailed(e.getCode(), e.getMessage());
                    }
                // Cleared whether or not the start succeeded, so a failed deferred start is not
                // retried.
                pendingStart = false;
            }
        }
        return eglReady;
    }

    /**
     * With an audio config and no thread yet, it starts the microphone thread and then the
     * recorder. If either fails, both are rolled back and -3 is reported. Otherwise the recorder
     * starts alone only if no thread exists or the existing thread is recording. An existing
     * thread that is not recording leaves everything unstarted.
     */
    private void startAudio() {
        recorder.setSimulated(false);
        recorder.setStarting(true);
        if (null != RecorderManager.getInstance().getConfig().getAudioConfig() && null == audioRecorder) {
            try {
                audioRecorder = new AudioRecordThread(RecorderManager.getInstance().getConfig().getAudioConfig(), this);
                audioRecorder.startRecording();
                recorder.startRecord();
            } catch (RuntimeException | RecorderException e) {
                recorder.setStarting(false);
                recorder.stopRecord(false);
                if (null != audioRecorder) {
                    audioRecorder.stopRecording();
                }
                audioRecorder = null;
                RecorderManager.getInstance().notifyRecordFailed(-3, "Audio recorder start failed," + e.getMessage());
                ErrorLogger.log(e);
            }
        } else if (null == audioRecorder || audioRecorder.isRecording()) {
            try {
                recorder.startRecord();
            } catch (RecorderException e) {
                RecorderManager.getInstance().notifyRecordFailed(-4, "Audio recorder start failed," + e.getMessage());
            }
        }
    }

    @Override
    public void setMirror(boolean mirror) {
        recorder.setMirror(mirror);
    }

    @Override
    public boolean isRecording() {
        return null != recorder && recorder.isRecordingState();
    }

    @Override
    public boolean isCapturing() {
        return isRecording();
    }

    @Override
    public void onRecordingState(boolean recording) {
        setMirror(recording);
    }

    /**
     * Stops recording at once but posts the recorder teardown to the GL thread, because the
     * transmit side was initialized with that thread's EGL context.
     */
    @Override
    public void recycle() {
        stopRecording();
        if (glView != null) {
            glView.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    releaseRecorder();
                }
            });
            glView = null;
        }
        if (videoView != null) {
            videoView.getInternalView().setRendererStateListener(null);
            videoView.getInternalView().setAudioDataCallbackListener(null);
            videoView = null;
        }
    }

    private void releaseRecorder() {
        // The flag makes the teardown run only once, whether it is triggered by recycle or by
        // onRendererReleased.
        if (!released.get()) {
            synchronized (this) {
                recorder.resetEncoder();
                recorder.uninitializeTransmit();
                recorder.release();
            }
            released.set(true);
        }
    }

    public void updateRecorderOptions() {
        if (null != recorder) {
            // The music filter is passed to the native side as its enum ordinal.
            recorder.setMusicFilter(RecorderManager.getInstance().getMusicFilter().ordinal());
            recorder.setEncodeMode(RecorderManager.getInstance().getFilterIndex());
        }
    }

    public boolean stopRecording() {
        if (null != audioRecorder) {
            audioRecorder.stopRecording();
            audioRecorder = null;
        }
        if (null != recorder) {
            return recorder.stopRecord(true);
        }
        return false;
    }

    @Override
    public void onPcmData(short[] pcmData, int size) {
        // Encodes microphone PCM from AudioRecordThread. A non-positive result is only logged,
        // with its native error text, and is not reported to the manager.
        final int result = recorder.audioEncodeAndTransmit(pcmData, size);
        if (result <= 0) {
            EditorLog.warn("SourceCustomRecorder", "Audio encode failed,"
                    + NativeErrorInfo.fromErrorCode(result).errorInfo);
        }
    }

    @Override
    public boolean audioEncodeAndTransmit(byte[] pcmData) {
        // Audio is dropped and false returned while not recording. A negative encoder result also
        // counts as failure.
        return recorder.isRecordingState() && recorder.encodeAudio(pcmData) >= 0;
    }

    @Override
    public boolean audioMixEncodeAndTransmit(int dataIndex, byte[] buffer, float mixfactor, int length, int rate) {
        // A dataIndex of 0 or below is rejected without encoding.
        return recorder.isRecordingState() && dataIndex > 0 && recorder.encodeAudioMix(dataIndex, buffer, mixfactor, length, rate) >= 0;
    }

    public void setMuted(boolean mute) {
        if (recorder != null && audioEnabled) {
            recorder.setAudioEnabled(mute);
        }
    }

    public boolean isMuted() {
        if (recorder != null && audioEnabled) {
            return recorder.isAudioEnabled();
        }
        return false;
    }

    /**
     * Called when the audio thread fails. It switches the recorder to simulated mode, stops it,
     * reports -3 and drops the thread reference.
     */
    @Override
    public void onError() {
        recorder.setSimulated(true);
        recorder.setStarting(false);
        recorder.stopRecord(false);
        RecorderManager.getInstance().notifyRecordFailed(-3, "Audio recorder start failed," + "");
        audioRecorder = null;
    }

    /**
     * Replaced by the renderer's clear color after every drawn frame.
     */
    private int clearColor = Color.BLACK;

    @Override
    public boolean videoEncodeAndTransmitBegin() {
        return recorder.isEncoding();
    }

    @Override
    public boolean videoEncodeAndTransmitEnd() {
        recorder.setRotation(clearColor);
        if (recorder.isRecordingState()) {
            // Frames are fed only during recording. They are timestamped with
            // elapsedRealtimeNanos, a monotonic clock that keeps counting through deep sleep.
            recorder.feedFrames(null, SystemClock.elapsedRealtimeNanos());
        }
        return true;
    }

    public void applyEncoderSetting() {
        if (null != recorder) {
            recorder.setEncodeParam(RecorderManager.getInstance().getBeautyLevel());
        }
    }

    /**
     * The id "PATH_FUN_MIXAUDIO" reconfigures the recorder and attaches the manager's encode
     * callback. Any other id sets mix audio from the path and rate. Recording then starts now or
     * waits for initialize. Only the path without audio can throw RecorderException; the audio
     * path reports failures through notifyRecordFailed.
     */
    public void applyEffect(String eid, String filterPath, double rate) throws RecorderException {
        if ("PATH_FUN_MIXAUDIO".equals(eid)) {
            recorder.configure(null);
            recorder.setEncodeDataCallback(RecorderManager.getInstance().getEncodeCallBack());
        } else {
            recorder.setMixAudio(eid, filterPath, rate);
        }
        if (!eglReady) {
            pendingStart = true;
        } else {
            if (audioEnabled) {
                startAudio();
            } else {
                recorder.startRecord();
            }
        }
    }

    @Override
    public void onSizeChanged(SurfaceRenderer renderer, int width, int height) {

    }

    @Override
    public void onRendererCreated(SurfaceRenderer renderer) {

    }

    @Override
    public int getFrameShotRequest(SurfaceRenderer renderer) {
        // The first frame performs initialization on the render thread. While initialization keeps
        // failing, every frame tries again.
        if (!eglReady) {
            initialize(renderer.getGLView(), renderer.getWidth(), renderer.getHeight());
        }
        videoEncodeAndTransmitBegin();
        return 0;
    }

    @Override
    public void onFrameDrawn(SurfaceRenderer renderer, long durationUs) {
        clearColor = renderer.getClearColor();
        // Runs after each draw so the finished frame is the one handed to the encoder.
        videoEncodeAndTransmitEnd();
    }

    @Override
    public void onRendererReleased(SurfaceRenderer renderer) {
        // When the renderer goes away, recording stops, the recorder is released and callbacks are
        // unregistered. glView is cleared so a later recycle posts nothing to a dead GL thread.
        if (recorder.isRecordingState()) {
            stopRecording();
        }
        releaseRecorder();
        if (videoView != null) {
            videoView.getInternalView().setRendererStateListener(null);
            videoView.getInternalView().setAudioDataCallbackListener(null);
            videoView = null;
        }
        glView = null;
    }

    @Override
    public void onFrameData(int duration, int milliSecond, ByteBuffer buffer) {
        // Audio decoded by the editor is mixed into the recording at index 1 with factor 1.
        recorder.encodeAudioMixBuffer(1, buffer, 1F, milliSecond, duration);
    }
}
