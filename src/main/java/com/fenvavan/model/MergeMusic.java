/*
 * Holds one merge-screen row as plain fields, filled by the seven-argument constructor. Only the
 * end time and the name can be read back, and only playtime can be changed afterwards. Start, play
 * and fade times are whole seconds, while the total and end times are fractional.
 */
package com.fenvavan.model;

/**
 * One row of the merge screen: the track's name and its times, in seconds.
 */
public class MergeMusic {
    private int startTime;
    private int playtime;
    private float totalTime;
    private float endTime;
    private int fadeInTime;
    private int fadeOutTime;
    private String name;

    public MergeMusic() {
    }

    public MergeMusic(int startTime, int playtime, float totalTime, float endTime, int fadeInTime, int fadeOutTime, String name) {
        this.startTime = startTime;
        this.playtime = playtime;
        this.totalTime = totalTime;
        this.endTime = endTime;
        this.fadeInTime = fadeInTime;
        this.fadeOutTime = fadeOutTime;
        this.name = name;
    }

    public float getEndTime() {
        return endTime;
    }

    public String getName() {
        return name;
    }

    public void setPlaytime(int playtime) {
        this.playtime = playtime;
    }
}
