package com.alvaza.models;

import binding.DrawBindingHost;

import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.MGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawing of the app's own over the video from one timeline time to another (seconds). The video
 * calls {@link #draw} for every frame in that span with the canvas it is drawn on.
 */
public abstract class CustomDrawObject {
    private final float timelineFrom;
    private final float timelineTo;
    private final List<MGroup> groups = new ArrayList<>();
    private final List<AudioObject> originalAudios = new ArrayList<>();
    private CanvasObject canvasObject;
    private DrawBindingHost host;

    protected CustomDrawObject(float timelineFrom, float timelineTo) {
        this.timelineFrom = timelineFrom;
        this.timelineTo = timelineTo;
    }

    /**
     * Draws the frame at the given progress, 0 at the span's start and 1 at its end.
     */
    public abstract void draw(CanvasObject canvas, float progress);

    /**
     * A copy drawing the same way over the same span, for a copied video.
     */
    public abstract CustomDrawObject copy();

    public float getTimelineFrom() {
        return timelineFrom;
    }

    public float getTimelineTo() {
        return timelineTo;
    }

    public float getDuration() {
        return timelineTo - timelineFrom;
    }

    /**
     * The layer groups of media the drawing shows; they join the timeline.
     */
    public List<MGroup> getMGroupList() {
        return groups;
    }

    /**
     * The sound of those media; it joins the mix.
     */
    public List<AudioObject> getOriginalAudios() {
        return originalAudios;
    }

    public CanvasObject getCanvasObject() {
        return canvasObject;
    }

    /**
     * Binds the canvas and the video the next frames are drawn for; nulls unbind them.
     */
    public void bindCanvasObjectInternal(CanvasObject canvasObject, DrawBindingHost host) {
        this.canvasObject = canvasObject;
        this.host = host;
    }
}
