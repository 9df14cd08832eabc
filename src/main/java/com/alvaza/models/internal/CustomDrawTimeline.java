/*
 * Drawing is driven by a normalised progress, not a time; TimelineItem derives the end as start
 * plus duration.
 */
package com.alvaza.models.internal;

import com.alvaza.graphics.Canvas;

/**
 * Something drawn over the video for a span of the timeline (seconds).
 */
public interface CustomDrawTimeline {
    float getStartTime();

    float getDuration();

    /**
     * Draws the frame at the given progress, 0 at the start of the span and 1 at its end.
     */
    void draw(Canvas canvas, float progress);
}
