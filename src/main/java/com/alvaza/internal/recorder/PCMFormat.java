/*
 * Ties the recorder's only sample format to its size in bytes and to its AudioFormat constant, so
 * that byte counts and the encoding both come from one value.
 */
package com.alvaza.internal.recorder;

import android.media.AudioFormat;

/**
 * Sample format of the recorder: bytes per frame and the matching AudioFormat encoding.
 */
enum PCMFormat {
    /**
     * Two bytes hold one 16-bit sample; for example, a 4096-byte buffer holds 2048 of these
     * frames.
     */
    PCM_16BIT(2, AudioFormat.ENCODING_PCM_16BIT);

    private final int bytesPerFrame;
    private final int audioFormat;

    PCMFormat(int bytesPerFrame, int audioFormat) {
        this.bytesPerFrame = bytesPerFrame;
        this.audioFormat = audioFormat;
    }

    public int getBytesPerFrame() {
        return bytesPerFrame;
    }

    public int getAudioFormat() {
        return audioFormat;
    }
}
