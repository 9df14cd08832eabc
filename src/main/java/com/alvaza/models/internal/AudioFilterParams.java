/*
 * Collects the settings of one audio filter as plain mutable state: a preset type, a custom value
 * with reverb and equalizer arrays that are set together, a surround level and a filter graph
 * string. copyFrom takes every setting from another instance. reset does the same from a fresh
 * instance, giving back the normal type, a zero value and level, and null arrays and graph. Arrays
 * are held by reference, so a copy and its source share them, and editing one shows in both.
 */
package com.alvaza.models.internal;

import com.alvaza.models.MusicFilterType;

/**
 * The audio filter of a timeline or a track: filter type, custom value with reverb and equalizer,
 * surround level (apulsator, dB) and an FFmpeg filter graph.
 */
public class AudioFilterParams {
    /**
     * Never null: the setter maps null to normal, and copyFrom only copies a value that is itself
     * never null.
     */
    private MusicFilterType filterType = MusicFilterType.MUSIC_FILTER_NORMAL;
    private float filterValue;
    private MusicFilterType.MusicReverbOption[] reverbOptions;
    private MusicFilterType.MusicReverbOption[] extraReverbOptions;
    /**
     * Each band pairs with the gain at the same index; the two lengths are not compared here.
     */
    private int[] frequencies;
    private float[] gains;
    private float apulsatorDB;
    private String ffmpegFilter;

    public void setFilterType(MusicFilterType filterType) {
        this.filterType = filterType == null ? MusicFilterType.MUSIC_FILTER_NORMAL : filterType;
    }

    public MusicFilterType getFilterType() {
        return filterType;
    }

    /**
     * @param value        the custom filter's value; NaN keeps the preset curve
     * @param frequencies  equalizer bands in Hz, with their gains in the same order
     */
    public void setCustomValues(float value, MusicFilterType.MusicReverbOption[] reverbOptions,
                                MusicFilterType.MusicReverbOption[] extraReverbOptions,
                                int[] frequencies, float[] gains) {
        this.filterValue = value;
        this.reverbOptions = reverbOptions;
        this.extraReverbOptions = extraReverbOptions;
        this.frequencies = frequencies;
        this.gains = gains;
    }

    public float getFilterValue() {
        return filterValue;
    }

    public MusicFilterType.MusicReverbOption[] getReverbOptions() {
        return reverbOptions;
    }

    public MusicFilterType.MusicReverbOption[] getExtraReverbOptions() {
        return extraReverbOptions;
    }

    public int[] getFrequencies() {
        return frequencies;
    }

    public float[] getGains() {
        return gains;
    }

    public void setApulsatorDB(float apulsatorDB) {
        this.apulsatorDB = apulsatorDB;
    }

    public float getApulsatorDB() {
        return apulsatorDB;
    }

    public void setFFmpegFilter(String ffmpegFilter) {
        this.ffmpegFilter = ffmpegFilter;
    }

    public String getFFmpegFilter() {
        return ffmpegFilter;
    }

    public void copyFrom(AudioFilterParams other) {
        filterType = other.filterType;
        // Reuses setCustomValues so the five custom fields move together; the arrays are shared
        // with other, not cloned.
        setCustomValues(other.filterValue, other.reverbOptions, other.extraReverbOptions, other.frequencies, other.gains);
        apulsatorDB = other.apulsatorDB;
        ffmpegFilter = other.ffmpegFilter;
    }

    public void reset() {
        // A new instance carries the field defaults, so reset needs no list of them; it leaves
        // filterValue at 0, not NaN.
        copyFrom(new AudioFilterParams());
    }
}
