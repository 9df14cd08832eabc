package app.media3;

import android.graphics.RectF;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;

import java.util.Arrays;

import geometry.ImageBounds;

/**
 * Binds the layers built for a media to it: the image that shows it, the group that holds its
 * overlays, and the place its layout gave it.
 */
public final class MediaBindingApplier {
    private MediaBindingApplier() {
    }

    /**
     * The image becomes the layer that shows the media.
     */
    public static void applyMediaBindings(ImageObject image, MediaObject media) {
        media.bindImageObjectInternal(image, media.getOutputAspectRatio());
    }

    /**
     * Holds a media's group where its layout put it, for the group's length, by two keyframes (at
     * 0 and at the end). Without place the group keeps its own keyframes; an image layer is placed
     * by the layout itself.
     */
    public static void bindAnimation(MediaObject media, int durationMs, VisualM layer, ImageBounds bounds, boolean place) {
        if (place && bounds != null && layer instanceof MGroup) {
            RectF rect = bounds.getShowRect();
            ((MGroup) layer).setKeyFrames(Arrays.asList(new VisualM.KeyFrame(0, new RectF(rect), 0),
                    new VisualM.KeyFrame(Math.max(durationMs, 0), new RectF(rect), 0)));
        }
    }

    /**
     * The group becomes the media's overlay group; its timeline is made relative to the media's
     * layer, 0 to the given length.
     */
    public static void bindGroup(MediaObject media, MGroup group, int durationMs) {
        media.setChildGroup(group);
        group.setTimeline(0, durationMs);
    }
}
