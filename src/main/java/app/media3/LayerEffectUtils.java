/*
 * Keeps an optional fog overlay and an optional HDR overlay in step with a media item's bound
 * image. applyFog and applyHdr follow one pattern. When no overlay is stored, they ask the
 * internal object for a new one, copy the bound image's geometry and timing onto it with
 * copyLayerAttributes, attach it to the group and store it. When one is stored and its file still
 * exists, they only recopy the attributes. When the file is gone, they detach the overlay and
 * clear the stored reference.
 */
package app.media3;

import android.graphics.Rect;
import android.util.Log;

import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;

public abstract class LayerEffectUtils {

    /**
     * Copies crop, source and target rects, rotation and timeline from the first image to the
     * second, each Rect as a new instance, then makes the second a static, looping layer with
     * orientation 0 and opacity value. The extended flag is set only below full opacity: value 0.6
     * sets it, and 1.0 clears it.
     */
    public static void copyLayerAttributes(ImageObject imageObject, ImageObject imageObject2, float value) {
        Rect rect = new Rect(imageObject.getCropRect());
        imageObject2.setCropBounds(new Rect(rect), new Rect(rect));
        imageObject2.setCropRects(new Rect(imageObject.getSourceRect()), new Rect(imageObject.getTargetRect()));
        imageObject2.setRotation(imageObject.getRotation());
        imageObject2.setTimeline(imageObject.getTimelineStart(), imageObject.getTimelineEnd());
        imageObject2.setAnimation(VisualM.AnimationType2.STATIC);
        imageObject2.setLoop(true);
        imageObject2.setOrientation(0);
        if (value < 1.0f) {
            imageObject2.setExtendedFlag(true);
        } else {
            imageObject2.setExtendedFlag(false);
        }
        MediaUtils.applyOpacityToVisual(imageObject2, value);
        imageObject2.setFlag8(true);
    }

    static void applyFog(MGroup mGroup, MediaObject mediaObject) {
        // Fog lives in the internal object's secondary image slot; a null slot sends control to
        // the creation branch, and an occupied one to the refresh or teardown branches.
        ImageObject existingFog = mediaObject.getInternalObj().getSecondaryImage();
        if (existingFog == null) {
            ImageObject createdFog = mediaObject.getInternalObj().getFogImage();
            if (createdFog != null) {
                copyLayerAttributes(mediaObject.getBindedImageObject(), createdFog, mediaObject.getFog());
                // Without a group, the new layer is still stored on the internal object and drawn
                // through updateExtraDraw, only not attached as a child.
                if (mGroup != null) {
                    mGroup.addChild(createdFog);
                } else {
                    Log.e("LayerHelper", "applyFog: child is null");
                }
                mediaObject.getInternalObj().setSecondaryImage(createdFog);
                createdFog.setFlagEnabled(false);
                mediaObject.getInternalObj().updateExtraDraw();
            }
        } else if (FileUtils.isExist(mediaObject.getFogPath())) {
            copyLayerAttributes(mediaObject.getBindedImageObject(), existingFog, mediaObject.getFog());
            existingFog.setFlagEnabled(false);
        } else {
            // The fog file is gone, so the layer is detached and the slot cleared; a later call
            // with a fog image available takes the creation branch again.
            if (mGroup != null) {
                mGroup.removeChild(existingFog);
            } else {
                Log.e("LayerHelper", "applyFog: child is null");
            }
            mediaObject.getInternalObj().setSecondaryImage(null);
            mediaObject.getInternalObj().updateExtraDraw();
        }
    }

    /**
     * Mirrors applyFog but uses the primary image slot, getHdrImage, the getHDR strength and the
     * HDR file path.
     */
    static void applyHdr(MGroup mGroup, MediaObject mediaObject) {
        ImageObject existingHdr = mediaObject.getInternalObj().getPrimaryImage();
        if (existingHdr == null) {
            ImageObject createdHdr = mediaObject.getInternalObj().getHdrImage();
            if (createdHdr != null) {
                copyLayerAttributes(mediaObject.getBindedImageObject(), createdHdr, mediaObject.getHDR());
                if (mGroup != null) {
                    mGroup.addChild(createdHdr);
                } else {
                    Log.e("LayerHelper", "applyHDR: child is null");
                }
                mediaObject.getInternalObj().setPrimaryImage(createdHdr);
                createdHdr.setFlagEnabled(false);
                mediaObject.getInternalObj().updateExtraDraw();
            }
        } else if (FileUtils.isExist(mediaObject.getHDRPath())) {
            copyLayerAttributes(mediaObject.getBindedImageObject(), existingHdr, mediaObject.getHDR());
            existingHdr.setFlagEnabled(false);
        } else {
            if (mGroup != null) {
                mGroup.removeChild(existingHdr);
            } else {
                Log.e("LayerHelper", "applyHDR: child is null");
            }
            mediaObject.getInternalObj().setPrimaryImage(null);
            mediaObject.getInternalObj().updateExtraDraw();
        }
    }
}
