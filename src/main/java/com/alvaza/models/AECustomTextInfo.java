/*
 * An immutable holder of one value: the end time, in seconds, that a custom text segment is
 * retimed to.
 */
package com.alvaza.models;

/**
 * A custom text for a template's replaceable text layer: the text segment it takes is retimed to
 * end at endTime, in seconds from the start of the fragment.
 */
public class AECustomTextInfo {
    private final float endTime;

    public AECustomTextInfo(float endTime) {
        this.endTime = endTime;
    }

    public float getEndTime() {
        return endTime;
    }
}
