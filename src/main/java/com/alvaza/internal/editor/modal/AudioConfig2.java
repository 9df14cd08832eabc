/*
 * Every accessor reads or writes one fixed index of a single five-int array, so values set here
 * and values written into the same array from outside are seen alike.
 */
package com.alvaza.internal.editor.modal;

/**
 * Audio values for the editor, passed to native as one int array: sample rate, channel count,
 * bitrate, buffer size (frames) and codec mode. 0 means "as the source" for the first three.
 * The probe fills the same array.
 */
public class AudioConfig2 {
    private final int[] values = new int[5];

    public int[] getValues() {
        // Returns the backing array itself, not a copy, so writes through it change what the
        // getters return.
        return values;
    }

    public void reset() {
        // Zeroes all five entries, buffer size and codec mode included.
        java.util.Arrays.fill(values, 0);
    }

    public int getSampleRate() {
        return values[0];
    }

    public void setSampleRate(int sampleRate) {
        values[0] = sampleRate;
    }

    public int getChannelCount() {
        return values[1];
    }

    public void setChannels(int channels) {
        values[1] = channels;
    }

    public int getBitrate() {
        return values[2];
    }

    public void setBitrate(int bitrate) {
        values[2] = bitrate;
    }

    public void setBufferSize(int frames) {
        values[3] = frames;
    }

    public int getCodecMode() {
        return values[4];
    }
}
