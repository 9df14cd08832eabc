/*
 * Holds one registered MV's directory, name, start and end times, and the EffectTimeline that
 * plays it, and exposes them through MVInfo with plain getters and setters. The id is never stored
 * here: getId asks the current theme each time, so it follows whichever theme was set last.
 */
package theme;

import com.alvaza.models.MVInfo;

import app.theme.EffectTimeline;

/**
 * A registered MV: its directory, name, times and the theme that plays it. Its id is its
 * theme's.
 */
public class MVInfoImpl implements MVInfo {
    private String directory;
    private String name;
    private float startTime;
    private float endTime;
    private EffectTimeline theme;

    @Override
    public int getId() {
        // With no theme set the id is 0, so an MV read before setTheme reports 0 rather than
        // failing.
        return theme != null ? theme.getId() : 0;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public float getStartTime() {
        return startTime;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    @Override
    public float getEndTime() {
        return endTime;
    }

    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public EffectTimeline getTheme() {
        return theme;
    }

    public void setTheme(EffectTimeline theme) {
        this.theme = theme;
    }
}
