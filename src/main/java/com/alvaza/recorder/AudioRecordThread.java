/*
 * Captures mono PCM from the camcorder microphone on its own thread and hands each buffer to a
 * listener. startRecording starts the AudioRecord and this thread; run reads into one reused short
 * array while the recording flag is set, drops the first few captured buffers, announces the
 * recording state once, then forwards data. The AudioRecord instance is also the monitor that
 * guards the recording and finished flags, so stopRecording can clear the flag, block until run's
 * loop has ended, and only then stop and release the recorder.
 */
package com.alvaza.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.internal.editor.utils.EditorLog;

import app.config.AudioConfig2;

import app.shot.ErrorLogger;

class AudioRecordThread extends Thread {
    private boolean recording = false;
    private boolean finished = false;
    /**
     * Minimum buffer size AudioRecord reports for the configured rate, mono input and encoding;
     * run also uses it as the length of the short array each read fills.
     */
    private int bufferSize = 0;
    private AudioRecordListener listener;
    private long startTime = 0;
    private int sampleRate = 44100;
    private long frameCount = 0;
    private long audioTime = 0;
    private long totalSamples = 0;

    private final AudioRecord audioRecord;

    public interface AudioRecordListener {

        void onPcmData(short[] pcm, int len);

        void onRecordingState(boolean audioEOS);

        boolean isCapturing();

        void onError();
    }

    private void setRecording(Boolean recording) {
        synchronized (audioRecord) {
            this.recording = recording;
        }
    }

    /**
     * The null listener is rejected before the config is read; a bit depth of 8 selects 8-bit PCM
     * and any other value falls back to 16-bit.
     */
    public AudioRecordThread(AudioConfig2 config, AudioRecordListener listener) {
        super();
        if (listener == null)
            throw new NullPointerException("AudioRecorder listener invalid.");

        int encoding = (config.getBitDepth() == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT);

        bufferSize = AudioRecord.getMinBufferSize(config.getSampleRate(), AudioFormat.CHANNEL_IN_MONO, encoding);

        audioRecord = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER, config.getSampleRate(), AudioFormat.CHANNEL_IN_MONO,
                encoding, bufferSize);
        sampleRate = config.getSampleRate();
        this.listener = listener;
    }

    /**
     * A RuntimeException from the native start is only printed; the flag is still set and the
     * thread still started.
     */
    public void startRecording() {
        try {
            audioRecord.startRecording();
            startTime = System.currentTimeMillis();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        setRecording(true);
        start();
    }

    /**
     * Clearing the flag lets run leave its loop, and the wait lasts until run sets finished, so
     * stop and release come after the last read; when the flag was already clear no wait happens.
     */
    public void stopRecording() {
        if (isRecording()) {
            setRecording(false);
            synchronized (audioRecord) {
                try {
                    while (!finished) {
                        audioRecord.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        listener.onRecordingState(false);
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
        }
    }

    @Override
    public void run() {
        final short[] audioData = new short[bufferSize];
        synchronized (audioRecord) {
            audioRecord.notifyAll();
        }

        boolean first = true;

        listener.onRecordingState(false);

        int len = 0;
        frameCount = 0;
        long start = 0;
        long end = 0;
        int threshold = 3;
        while (isRecording()) {
            try {
                if (frameCount == 0) {
                    start = System.currentTimeMillis();
                    len = audioRecord.read(audioData, 0, bufferSize);
                    end = System.currentTimeMillis();
                    // Samples expected since startRecording, e.g. 500 ms at 44100 Hz gives 22050.
                    audioTime = (long) (int) (System.currentTimeMillis() - startTime) * sampleRate / 1000L;

                } else {
                    start = System.currentTimeMillis();
                    len = audioRecord.read(audioData, 0, bufferSize);
                    end = System.currentTimeMillis();
                }

                // A read that returned in under half the audio it delivered raises the threshold
                // to 5: 3528 samples at 44100 Hz last 80 ms, so a read done within 40 ms means
                // five leading buffers are dropped instead of three.
                if (end - start < len * 1000L / sampleRate / 2) {
                    threshold = 5;
                }
                if (len > 0) {

                } else {
                    // A zero or negative result ends the loop; onError fires only if this happens
                    // before any buffer was counted.
                    LogUtil.e("AudioRecorder", frameCount + "Read PCM data failed! result = " + len);
                    setRecording(false);
                    listener.onRecordingState(false);
                    if (frameCount == 0)
                        listener.onError();
                }
            } catch (Exception e) {
                listener.onRecordingState(false);
                listener.onError();
                String err = "AudioRecorderRead PCM data failed! result = " + len;
                ErrorLogger.log(err);
                EditorLog.error("AudioRecorder", err);
            }
            // frameCount advances only while the listener is capturing; with threshold 3, buffers
            // 0, 1 and 2 are dropped, so the fourth is the first delivered, preceded once by
            // onRecordingState(true).
            if (listener.isCapturing()) {
                if (frameCount == 0) {
                } else {
                    if (frameCount >= threshold) {
                        if (first) {
                            // 通知外部开始进入录音状态
                            listener.onRecordingState(true);
                            first = false;
                        }
                        listener.onPcmData(audioData, len);
                    }
                }
                frameCount++;
            }
            Thread.yield();
        }
        // Wakes stopRecording's wait now that the loop has ended.
        synchronized (audioRecord) {
            finished = true;
            audioRecord.notifyAll();
        }
    }

    public boolean isRecording() {
        synchronized (audioRecord) {
            return recording;
        }
    }
}
