/*
 * A mutable pair of frame numbers, kept as floats, that marks where a text layer's focus starts
 * and ends; the setters let a caller move either end after construction.
 */
package com.alvaza.models;

/**
 * The frames during which one replaceable text layer of a template is in focus.
 */
public class AETextFocusTimeLine {
    private float startFrame;
    private float endFrame;

    public AETextFocusTimeLine(float startFrame, float endFrame) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public float getStartFrame() {
        return startFrame;
    }

    public void setStartFrame(float startFrame) {
        this.startFrame = startFrame;
    }

    public float getEndFrame() {
        return endFrame;
    }

    public void setEndFrame(float endFrame) {
        this.endFrame = endFrame;
    }
}
