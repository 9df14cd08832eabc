/*
 * For example, a start of 2 s and a duration of 3 s give an end of 5 s.
 */
package com.alvaza.models.internal;

/**
 * A drawn span of the timeline that ends where its duration runs out.
 */
public abstract class TimelineItem implements CustomDrawTimeline {
    public float getEndTime() {
        return getStartTime() + getDuration();
    }
}
