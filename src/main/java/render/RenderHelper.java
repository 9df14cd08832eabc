/*
 * The base type for pushing one overlay media's changes, or its removal, to the shown video.
 */
package render;

import com.alvaza.models.MediaObject;

/**
 * Keeps the media laid over a video in step with the shown video.
 */
public abstract class RenderHelper {
    /**
     * Shows the media's changed settings; {@code flags} says which part changed.
     */
    public abstract void updateOverlay(MediaObject media, int flags, boolean postLayout);

    /**
     * Takes the media out of the shown video.
     */
    public abstract void removeOverlay(MediaObject media);
}
