/*
 * Works out where a media object's image sits on a canvas and configures its ImageObject to match.
 * computeShowRect is the entry point. A media object shown by rect goes through applyAspectFit
 * when it has a clip rect, or applyFitMode otherwise. Both write the pixel output rect in place,
 * and applyFitMode also rewrites the source clip rect. Otherwise the media object's four show
 * points are used. The clip rect is then inset by applyAntiShake, and applyRotation uses it to set
 * the image's crop and size.
 */
package app.media3;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.MiscUtils;

import geometry.ImageBounds;

public abstract class ImageLayoutUtils {

    /**
     * rect is the canvas in pixels. applyOnly skips storing the normalised show rect on the media
     * object. cropRect is used when the rotate rect is empty or the path is missing.
     */
    public static ImageBounds computeShowRect(boolean applyOnly, MediaObject mediaObject, ImageObject imageObject, boolean removeBorders,
                                              Rect rect, Rect cropRect) {
        int width = rect.width();
        int height = rect.height();
        // Starts as the whole canvas. It stays that way when no branch below changes it, and in
        // the four-point branch it is never changed.
        RectF rectF = new RectF(rect);
        ImageBounds imageBounds;
        RectF clipRectF = mediaObject.getClipRectF();
        boolean clipped = (clipRectF == null || clipRectF.isEmpty()) ? false : true;
        // Without a usable clip rect the full media size is used. Later steps modify this rect in
        // place: applyFitMode, applyAntiShake, then applyRotation.
        Rect alignedRect = clipped ? SceneEffects.toAlignedRect(clipRectF) : new Rect(0,0,mediaObject.getWidth(),mediaObject.getHeight());
        if (mediaObject.isShowByRectF()) {
            RectF showRect = new RectF(mediaObject.getShowRectF());
            if (!clipped) {
                applyFitMode(mediaObject, rect, showRect, rectF, removeBorders, alignedRect);
            } else {
                applyAspectFit(alignedRect, mediaObject, width, height, rectF, showRect, rect);
            }
            imageBounds = new ImageBounds(rectF);
        } else {
            PointF pointF = new PointF();
            PointF pointF2 = new PointF();
            PointF pointF3 = new PointF();
            PointF pointF4 = new PointF();
            mediaObject.getShowPointFs(pointF, pointF2, pointF3, pointF4);
            imageBounds = new ImageBounds(new RectF(rect), pointF, pointF2, pointF3, pointF4);
        }
        if (!applyOnly) {
            // The output rect is stored as fractions of the canvas. For a 1000x500 canvas,
            // (100,50,600,300) becomes (0.1,0.1,0.6,0.6). In the four-point branch rectF is still
            // the canvas, so this stores (0,0,1,1).
            mediaObject.getInternalObj().setCoreShowRectF(new RectF(rectF.left / ((float) width), rectF.top / ((float) height), rectF.right / ((float) width), rectF.bottom / ((float) height)));
        }
        imageObject.setOrientation(0);
        VisualFilterConfig.AntiShake shakeConfig = mediaObject.getShakeConfig();
        if (shakeConfig != null) {
            applyAntiShake(shakeConfig, alignedRect);
        }
        applyRotation(mediaObject, imageObject, alignedRect, cropRect);
        imageObject.setRotation(mediaObject.getAngleInternal());
        // The media's degree is stored negated.
        imageObject.setExtraFlags(-mediaObject.getDegree());
        return imageBounds;

    }

    private static void applyAspectFit(Rect clipRect, MediaObject mediaObject, int width, int height, RectF outputRect, RectF showRect, Rect canvasRect) {
        RectF fitRect = new RectF();
        // The +0.0f forces float division, so a 1920x1080 clip gives 1.777… rather than 1.
        float aspectRatio = clipRect.width() / (clipRect.height() + 0.0f);
        if (mediaObject.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
            if (hasArea(showRect)) {
                // The show rect is mapped onto the output bounds, truncated to ints, and then
                // replaces them.
                MediaUtils.mapRectToRect(showRect, new Rect((int) outputRect.left, (int) outputRect.top, (int) outputRect.right, (int) outputRect.bottom));
                outputRect.set(showRect);
            } else {
                // The fit rect is relative to the origin, so it is shifted by the output rect's
                // left and top.
                MiscUtils.fixShowRectByExpanding(aspectRatio, width, height, fitRect);
                outputRect.set(outputRect.left + fitRect.left, outputRect.top + fitRect.top, outputRect.left + fitRect.right, outputRect.top + fitRect.bottom);
            }
        } else if (mediaObject.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO) {
            if (hasArea(showRect)) {
                MediaUtils.mapRectToRect(showRect, new Rect((int) outputRect.left, (int) outputRect.top, (int) outputRect.right, (int) outputRect.bottom));
                outputRect.set(showRect);
            } else {
                Rect fitBounds = new Rect();
                MiscUtils.fixShowRect(aspectRatio, width, height, fitBounds);
                // The ratios cross the axes, comparing canvas height to fit width and canvas width
                // to fit height, because the smaller factor is applied only when the media is
                // rotated to landscape.
                float min = Math.min(((float) canvasRect.height()) / ((float) fitBounds.width()), ((float) canvasRect.width()) / ((float) fitBounds.height()));
                RectF fitBoundsF = new RectF(fitBounds);
                fitRect.set(mediaObject.checkIsLandRotate() ? MiscUtils.zoomRectF(fitBoundsF, min, min) : fitBoundsF);
                outputRect.set(outputRect.left + fitRect.left, outputRect.top + fitRect.top, outputRect.left + fitRect.right, outputRect.top + fitRect.bottom);
            }
        } else {
            MiscUtils.fixShowRectF(aspectRatio, width, height, fitRect);
            // Scale the normalized fit rect to pixels
            float scaleX = (float) width;
            float left = fitRect.left;
            float scaleY = (float) height;
            // For example, with a 1000x500 canvas a fit rect of (0.25,0,0.75,1) becomes
            // (250,0,750,500) before the offset is added.
            fitRect.set(left * scaleX, fitRect.top * scaleY, fitRect.right * scaleX, fitRect.bottom * scaleY);
            outputRect.set(outputRect.left + fitRect.left, outputRect.top + fitRect.top, outputRect.left + fitRect.right, outputRect.top + fitRect.bottom);
        }
    }

    /**
     * showRect is a working copy owned by the caller. Replacing it with a new RectF only affects
     * this method. outRect is the real output and keeps the caller's value (the canvas) when no
     * branch writes it. clipRect is rewritten to the part of the media that matches the final
     * output aspect.
     */
    private static void applyFitMode(MediaObject mediaObject, Rect rect, RectF showRect, RectF outRect, boolean removeBorders, Rect clipRect) {
        Rect canvasCopy;
        // Set once outRect has been filled in by one of the branches below
        boolean outRectSet = false;
        float canvasAspect = ((float) rect.width()) / (((float) rect.height()) + 0.0f);
        if (mediaObject.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
            if (showRect.isEmpty()) {
                // An empty show rect becomes the whole canvas in normalised units.
                showRect = new RectF(0.0f, 0.0f, 1.0f, 1.0f);
            }
            float expandAspect = ((float) rect.width()) / (((float) rect.height()) + 0.0f);
            if (mediaObject.getShowAngle() == 0) {
                if (mediaObject.checkIsLandRotate() || mediaObject.getAngle() == 90 || mediaObject.getAngle() == 270) {
                    // For a quarter-turn rotation the canvas aspect is inverted, so the sized rect
                    // matches the rotated media.
                    expandAspect = 1.0f / expandAspect;
                }
                RectF sized = new RectF(MediaUtils.buildRectSize(expandAspect, rect));
                // The result stays normalised here. The fallback mapping after the branches turns
                // it into pixels.
                showRect.set(sized.left / ((float) rect.width()), sized.top / ((float) rect.height()), sized.right / ((float) rect.width()), sized.bottom / ((float) rect.height()));
            } else if (mediaObject.getShowAngle() == 90 || mediaObject.getShowAngle() == 270) {
                RectF sized = new RectF(MediaUtils.buildRectSize(expandAspect, rect));
                outRect.set(sized);
                // The larger cross-axis ratio scales the rect so that, once turned a quarter, it
                // covers the canvas. For a 1000x500 canvas and a 1000x500 sized rect,
                // max(500/1000, 1000/500) = 2.
                float max = Math.max(((float) rect.height()) / outRect.width(), ((float) rect.width()) / outRect.height());
                outRect.set(MiscUtils.zoomRectF(outRect, max, max));
                outRectSet = true;
            } else {
                RectF sized = new RectF(MediaUtils.buildRectSize(expandAspect, rect));
                showRect.set(sized.left / ((float) rect.width()), sized.top / ((float) rect.height()), sized.right / ((float) rect.width()), sized.bottom / ((float) rect.height()));
                MediaUtils.mapRectToRect(showRect, rect);
                outRect.set(showRect);
                outRectSet = true;
            }
        } else if (mediaObject.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO && removeBorders) {
            // With borders removed, an empty show rect is treated as the full canvas. Non-empty
            // show rects are left as given.
            if (showRect.isEmpty()) {
                showRect = new RectF(0.0f, 0.0f, 1.0f, 1.0f);
            }
        } else if (mediaObject.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO && showRect.isEmpty()) {
            float showAsp = mediaObject.getShowAsp();
            if (mediaObject.getShowAngle() == 0) {
                if (mediaObject.checkIsLandRotate() || mediaObject.getAngle() == 90 || mediaObject.getAngle() == 270) {
                    showAsp = 1.0f / showAsp;
                }
                float fitAspect = canvasAspect;
                // Aspects within 1.5/64 of each other count as equal. For a 16:9 canvas (1.778)
                // and a show aspect of 1.77 the gap is 0.008, so the canvas aspect is used.
                if (!isSameAspect(showAsp, canvasAspect)) {
                    fitAspect = showAsp;
                }
                RectF sized = new RectF(MediaUtils.buildRectSize(fitAspect, rect));
                showRect.set(sized.left / ((float) rect.width()), sized.top / ((float) rect.height()), sized.right / ((float) rect.width()), sized.bottom / ((float) rect.height()));
            } else if (mediaObject.getShowAngle() == 90 || mediaObject.getShowAngle() == 270) {
                float mediaSrcAsp = mediaObject.getSrcAsp();
                canvasCopy = new Rect(rect);
                // The source aspect is sized into a copy of the canvas, so rect itself is left
                // untouched.
                outRect.set(new RectF(MediaUtils.buildRectSize(mediaSrcAsp, canvasCopy)));
                // The smaller cross-axis ratio fits the rotated rect inside the canvas instead of
                // covering it.
                float min = Math.min(((float) rect.height()) / outRect.width(), ((float) rect.width()) / outRect.height());
                outRect.set(MiscUtils.zoomRectF(outRect, min, min));
                outRectSet = true;
            } else {
                RectF sized = new RectF(MediaUtils.buildRectSize(showAsp, rect));
                showRect.set(sized.left / ((float) rect.width()), sized.top / ((float) rect.height()), sized.right / ((float) rect.width()), sized.bottom / ((float) rect.height()));
                MediaUtils.mapRectToRect(showRect, rect);
                outRect.set(showRect);
                outRectSet = true;
            }
        }
        // This covers branches that only filled showRect, and KEEP_ASPECTRATIO with a non-empty
        // show rect. When showRect is still empty, outRect keeps the canvas.
        if (!showRect.isEmpty() && !outRectSet) {
            MediaUtils.mapRectToRect(showRect, rect);
            outRect.set(showRect);
        }
        int mediaWidth = mediaObject.getWidth();
        int mediaHeight = mediaObject.getHeight();
        if (mediaObject.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
            float outAspect = outRect.width() / (outRect.height() + 0.0f);
            // For quarter-turn angles, width and height are passed swapped so the clip is cut from
            // the rotated media.
            if (mediaObject.getAngle() == 90 || mediaObject.getAngle() == 270) {
                MiscUtils.fixClipRect(outAspect, mediaHeight, mediaWidth, clipRect);
            } else {
                MiscUtils.fixClipRect(outAspect, mediaWidth, mediaHeight, clipRect);
            }
        } else if (mediaObject.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO) {
            float outAspect = outRect.width() / (outRect.height() + 0.0f);
            if (mediaObject.getShowAngle() != 0) {
                // With a nonzero show angle the whole media is used.
                clipRect.set(0, 0, mediaWidth, mediaHeight);
            } else if (mediaObject.getAngle() % 180 == 0) {
                // This compares exact float values. Only an identical aspect keeps the full media,
                // and any other value crops the clip to the output aspect.
                if (outAspect == canvasAspect) {
                    clipRect.set( 0, 0, mediaWidth, mediaHeight);
                } else {
                    MiscUtils.fixClipRect(outAspect, mediaWidth, mediaHeight, clipRect);
                }
            } else
            MiscUtils.fixClipRect(outAspect, mediaHeight, mediaWidth, clipRect);
        }


    }

    /**
     * With a rotate rect and the path present, the image is sized to the source rect. Its source rect is
     * offset so the source rect's origin lands at 0,0: a left of 100 becomes -100.
     */
    private static void applyRotation(MediaObject mediaObject, ImageObject imageObject, Rect rect, Rect cropRect) {
        // rect is the clip rect, already inset by the anti-shake step.
        RectF rotateRectF = mediaObject.getRotateRectF();
        if (rotateRectF != null && !rotateRectF.isEmpty()) {
            if (!imageObject.isPathMissing()) {
                Rect sourceRect = SceneEffects.toSourceRect(new RectF(rect), mediaObject);
                int width = sourceRect.width();
                int height = sourceRect.height();
                imageObject.setCustomSize(true);
                // Height is passed before width.
                imageObject.setPackedSize(height, width);
                int offsetX = 0 - sourceRect.left;
                int offsetY = 0 - sourceRect.top;
                RectF srcRect = new RectF((float) offsetX, (float) offsetY, (float) (offsetX + mediaObject.getSrcWidth()), (float) (offsetY + mediaObject.getSrcHeight()));
                // The larger side of the normalised rotate rect sets a uniform scale about the
                // source rect's centre. A 0.5x0.8 rotate rect scales the source rect by 0.8.
                float max = Math.max(rotateRectF.width(), rotateRectF.height());
                if (max != 1.0f) {
                    // A local matrix is used, not AnimationEffectBuilder's shared one.
                    Matrix matrix = new Matrix();
                    matrix.postScale(max, max, srcRect.centerX(), srcRect.centerY());
                    RectF scaledRect = new RectF();
                    matrix.mapRect(scaledRect, srcRect);
                    srcRect = scaledRect;
                }
                imageObject.setCropRectsF(srcRect);
            } else {
                imageObject.setCustomSize(false);
                imageObject.setCropRects(new Rect(cropRect));
            }
        } else {
            // Without a rotate rect, the source rect is set only when the path is present, but cropRect
            // is applied either way.
            if (!imageObject.isPathMissing()) {
                imageObject.setCropBounds(SceneEffects.toSourceRect(new RectF(rect), mediaObject));
            }
            imageObject.setCustomSize(false);
            imageObject.setCropRects(new Rect(cropRect));
        }
    }


    private static boolean hasArea(RectF rectF) {
        return !rectF.isEmpty();
    }

    // Shrinks the rect on each side by 1% (grade 2) or 4% (grade 3) of its size
    private static void applyAntiShake(VisualFilterConfig.AntiShake antiShake, Rect rect) {
        int insetX;
        int insetY;
        // Any grade other than 2 or 3 leaves the rect unchanged. Insets are truncated, so a
        // 1920-wide rect at grade 3 loses 76 px on each side.
        int grade = antiShake.getGrade();
        if (grade == 2) {
            insetX = (int) (((float) rect.width()) * 0.01f);
            insetY = (int) (0.01f * ((float) rect.height()));
        } else if (grade != 3) {
            insetY = 0;
            insetX = 0;
        } else {
            insetX = (int) (((float) rect.width()) * 0.04f);
            insetY = (int) (((float) rect.height()) * 0.04f);
        }
        // Shrinks the caller's rect in place, and applyRotation then works from the smaller rect.
        rect.left += insetX;
        rect.top += insetY;
        rect.right -= insetX;
        rect.bottom -= insetY;
    }

    private static boolean isSameAspect(float aspect, float other) {
        // Tolerance is 1.5/64, that is 0.0234375, in aspect units.
        return Math.abs(aspect - other) < 1.5f / 64.0f;
    }
}
