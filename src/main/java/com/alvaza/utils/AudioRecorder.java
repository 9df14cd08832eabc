/*
 * Records audio into the file given at construction by delegating to PcmRecorder; callers start,
 * query and stop recording through it.
 */
package com.alvaza.utils;

import com.alvaza.internal.recorder.PcmRecorder;

import java.io.File;
import java.io.IOException;

/**
 * pcm音频录制工具类，用于录制声音.
 *
 */
public class AudioRecorder {
    private PcmRecorder recorder;

    /**
     * 构造函数
     *
     * @param wavFile
     *          录制的音频数据储存文件
     */
    public AudioRecorder(File wavFile) {
        recorder = new PcmRecorder(wavFile);
    }

    /**
     * 判断是否 正在录制.
     * @return 是否录制的boolean
     */
    public boolean isRecording() {
        // Reports false when no recorder exists.
        return recorder != null ? recorder.isRecording() : false;
    }

    /**
     * 开始录制,
     * 需要{@link android.Manifest.permission#RECORD_AUDIO}权限
     * @throws IOException IOException
     */
    public void start() throws IOException {
        recorder.startRecording();
    }

    /**
     * 结束录制.
     */
    public void stop() {
        if (recorder != null)
            recorder.stopRecording();
    }
}
