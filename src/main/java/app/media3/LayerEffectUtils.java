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
     * Copies the source layer's rects and the values read from it onto the second layer, then
     * marks the copy static. The flag at the value branch is true only for value below 1.0, so 1.0
     * or more gives false.
     */
    public static void copyLayerAttributes(ImageObject imageObject, ImageObject imageObject2, float value) {
        Rect rect = new Rect(imageObject.H());
        imageObject2.b(new Rect(rect), new Rect(rect));
        imageObject2.a(new Rect(imageObject.S()), new Rect(imageObject.R()));
        imageObject2.l(imageObject.I());
        imageObject2.c(imageObject.s(), imageObject.t());
        imageObject2.a(VisualM.if_.STATIC);
        imageObject2.o(true);
        imageObject2.m(0);
        if (value < 1.0f) {
            imageObject2.i(true);
        } else {
            imageObject2.i(false);
        }
        MediaUtils.applyOpacityToVisual(imageObject2, value);
        imageObject2.j(true);
    }

    /**
     * Three cases. With no fog layer yet, one is created, configured, added to the group and
     * stored. If a layer exists and the fog file is present, only its attributes are refreshed. If
     * a layer exists but the file is gone, it is removed from the group and the stored reference
     * is cleared.
     */
    static void applyFog(MGroup mGroup, MediaObject mediaObject) {
        ImageObject existingFog = mediaObject.getInternalObj().p();
        if (existingFog == null) {
            ImageObject createdFog = mediaObject.getInternalObj().g();
            if (createdFog != null) {
                copyLayerAttributes(mediaObject.getBindedImageObject(), createdFog, mediaObject.getFog());
                if (mGroup != null) {
                    mGroup.a(createdFog);
                } else {
                    Log.e("LayerHelper", "applyFog: child is null");
                }
                mediaObject.getInternalObj().a(createdFog);
                createdFog.b(false);
                mediaObject.getInternalObj().d();
            }
        } else if (FileUtils.isExist(mediaObject.getFogPath())) {
            copyLayerAttributes(mediaObject.getBindedImageObject(), existingFog, mediaObject.getFog());
            existingFog.b(false);
        } else {
            if (mGroup != null) {
                mGroup.b(existingFog);
            } else {
                Log.e("LayerHelper", "applyFog: child is null");
            }
            mediaObject.getInternalObj().a((ImageObject) null);
            mediaObject.getInternalObj().d();
        }
    }

    /**
     * Same three cases as applyFog, using the HDR layer, the HDR path and the HDR value.
     */
    static void applyHdr(MGroup mGroup, MediaObject mediaObject) {
        ImageObject existingHdr = mediaObject.getInternalObj().q();
        if (existingHdr == null) {
            ImageObject createdHdr = mediaObject.getInternalObj().h();
            if (createdHdr != null) {
                copyLayerAttributes(mediaObject.getBindedImageObject(), createdHdr, mediaObject.getHDR());
                if (mGroup != null) {
                    mGroup.a(createdHdr);
                } else {
                    Log.e("LayerHelper", "applyHDR: child is null");
                }
                mediaObject.getInternalObj().b(createdHdr);
                createdHdr.b(false);
                mediaObject.getInternalObj().d();
            }
        } else if (FileUtils.isExist(mediaObject.getHDRPath())) {
            copyLayerAttributes(mediaObject.getBindedImageObject(), existingHdr, mediaObject.getHDR());
            existingHdr.b(false);
        } else {
            if (mGroup != null) {
                mGroup.b(existingHdr);
            } else {
                Log.e("LayerHelper", "applyHDR: child is null");
            }
            mediaObject.getInternalObj().b((ImageObject) null);
            mediaObject.getInternalObj().d();
        }
    }
}
