/*
 * MediaNode reports the template's own width and height as this size.
 */
package com.alvaza.models.internal;

import android.util.Size;

/**
 * A drawn span with a frame size of its own; it is drawn centred on the canvas.
 */
public abstract class FramedDrawTimeline extends TimelineItem {
    public abstract Size getFrameSize();
}
