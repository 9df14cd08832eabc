package com.fenvavan.model;

/**
 * One row of the merge screen: the track's name and its times, in seconds.
 */
public class MergeMusic {
    private int startTime;
    private int playtime;
    private int totalTime;
    private int endTime;
    private int fadeInTime;
    private int fadeOutTime;
    private String name;

    public MergeMusic() {
    }

    public MergeMusic(int startTime, int playtime, int totalTime, int endTime, int fadeInTime, int fadeOutTime, String name) {
        this.startTime = startTime;
        this.playtime = playtime;
        this.totalTime = totalTime;
        this.endTime = endTime;
        this.fadeInTime = fadeInTime;
        this.fadeOutTime = fadeOutTime;
        this.name = name;
    }

    public int getEndTime() {
        return endTime;
    }

    public String getName() {
        return name;
    }

    public void setPlaytime(int playtime) {
        this.playtime = playtime;
    }
}
