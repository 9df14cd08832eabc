/*
 * Forwards channel count, sample rate and bitrate to the one AudioConfig2 it owns and reads them
 * back from it; getAudioConfiguration hands out that same instance.
 */
package com.alvaza.models;

import com.alvaza.internal.editor.modal.AudioConfig2;

/**
 * Audio output settings of an export. A value of 0 keeps the source's.
 */
public class AudioConfig {
    private final AudioConfig2 audioConfiguration = new AudioConfig2();

    /**
     * @param channels   1 mono, 2 stereo
     * @param sampleRate in Hz, e.g. 44100
     * @param bitrate    in bits per second, e.g. 128000
     */
    public AudioConfig setAudioEncodingParameters(int channels, int sampleRate, int bitrate) {
        // All three values are set together. For example, (2, 44100, 128000) asks for stereo at
        // 44.1 kHz and 128 kb/s, and 0 in any slot keeps the source's value.
        audioConfiguration.setChannels(channels);
        audioConfiguration.setSampleRate(sampleRate);
        audioConfiguration.setBitrate(bitrate);
        return this;
    }

    public int getAudioNumChannels() {
        return audioConfiguration.getChannelCount();
    }

    public int getAudioSampleRate() {
        return audioConfiguration.getSampleRate();
    }

    public int getAudioBitrate() {
        return audioConfiguration.getBitrate();
    }

    /**
     * The editor's form of these settings; changes to it change this config.
     */
    public AudioConfig2 getAudioConfiguration() {
        return audioConfiguration;
    }
}
