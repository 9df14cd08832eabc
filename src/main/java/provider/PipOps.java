/*
 * Static helpers that act on pip media through a PipMediaBuildHelper. They unbind a media's
 * layers, remove the media from the helper, and rebuild it in stacking order.
 */
package provider;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;

import app.media3.PipMediaBuildHelper;

/**
 * The picture-in-picture media of a video kept outside the pip editor, by its build helper.
 */
public final class PipOps {
    private PipOps() {
    }

    /**
     * Drops the layers bound to the media.
     */
    public static void clearBinding(MediaObject media) {
        // Resets the internal object before the bound image objects are cleaned.
        media.getInternalObj().reset();
        media.cleanBindImageObjectInternal();
    }

    public static void removeFromProvider(BaseVirtual virtual, PipMediaBuildHelper provider,
                                          MediaObject media) {
        // Removes the media through the helper; the virtual is not read.
        provider.removeMedia(media, false);
    }

    /**
     * Rebuilds the media's layers in front of the next pip media, or in the pip layer when it is
     * the last one; {@code moveFlag} says which part changed.
     */
    public static void updatePipMedia(BaseVirtual virtual, PipMediaBuildHelper provider,
                                      MediaObject media, int moveFlag, boolean postLayout) {
        // The anchor is the insert point of the media after this one. When it is null the media is
        // last, and it goes in at the virtual's insert point for type 2.
        VisualM anchor = provider.getNextInsertAt(media);
        provider.updateMedia(media, anchor != null ? anchor : virtual.getInsertAt(2), false,
                moveFlag, postLayout);
    }
}
