/*
 * Implements RenderHelper over a PipMediaBuildHelper. An update rebuilds one media against the
 * next media's layer, and a removal drops the media from the helper.
 */
package provider;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;

import app.media3.PipMediaBuildHelper;
import render.RenderHelper;

/**
 * Keeps the overlay media of a video in step with the shown video.
 */
public class ProviderHelper extends RenderHelper {
    private final PipMediaBuildHelper provider;
    private final BaseVirtual virtual;

    public ProviderHelper(PipMediaBuildHelper provider, BaseVirtual virtual) {
        this.provider = provider;
        this.virtual = virtual;
    }

    /**
     * Rebuilds the media's layers in front of the next overlay, or in the overlay layer when it is
     * the last one.
     */
    @Override
    public void updateOverlay(MediaObject media, int flags, boolean postLayout) {
        // When no later media has a layer, falls back to the virtual's insert point for type 3,
        // where PipOps uses type 2.
        VisualM anchor = provider.getNextInsertAt(media);
        provider.updateMedia(media, anchor != null ? anchor : virtual.getInsertAt(3), false, flags,
                postLayout);
    }

    @Override
    public void removeOverlay(MediaObject media) {
        // Drops the media through the helper with the same false argument PipOps passes.
        provider.removeMedia(media, false);
    }
}
