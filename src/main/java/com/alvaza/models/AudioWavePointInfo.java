/*
 * Read-only access to a waveform: a count and a raw list of points, each giving the highest and
 * lowest sample for the left and the right channel.
 */
package com.alvaza.models;

import java.util.List;

/** Waveform of an audio file: one point per time bucket. */
public interface AudioWavePointInfo {
    int getCount();

    List getWavePoints();

    /** Sample extremes of one bucket, per channel. */
    interface AudioWavePoint {
        int getLeftCHMaximum();

        int getLeftCHMinimum();

        int getRightCHMaximum();

        int getRightCHMinimum();
    }
}
