/*
 * Copies a media item's layout, timing, blend, repeat and mask settings onto an image object and
 * returns the on-screen rectangle it computed. applyMediaToImage sets the timing and effect fields
 * and delegates geometry to computeShowRect. computeShowRect either derives an axis-aligned
 * rectangle inside dirtyRect (rect mode) or maps four corner points into a quad. isFilter decides
 * whether the media's internal object is also updated and whether filters or the media's own
 * binding are applied. previewMode crops to the whole canvas and skips the move animation, extra
 * flags and media bindings.
 */
package app.media3;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.Quad2;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.MiscUtils;

import java.util.Collections;

public abstract class MediaImageBinder {
    public static RectF applyMediaToImage(Context context, ImageObject im, MediaObject mo,
                                          boolean isFilter, Rect dirtyRect, Rect canvasSize, boolean fromSeek, boolean previewMode) {
        // On a filter pass the internal object's scene rect is left untouched, and so is its core
        // show rect inside computeShowRect.
        if (!isFilter)
            mo.getInternalObj().setSceneRect(dirtyRect);
        mo.getInternalObj().setExtraDrawEnabled(fromSeek);
        RectF showRectF = computeShowRect(isFilter, mo, im, fromSeek, dirtyRect, canvasSize, previewMode);

        // Times are converted with MiscUtils.s2ms. A non-positive intrinsic duration leaves the
        // image's maximum duration as it was.
        if (mo.getIntrinsicDuration() > 0) {
            im.setMaxDuration(MiscUtils.s2ms(mo.getIntrinsicDuration()));
        }
        im.setClipTime(MiscUtils.s2ms(mo.getTrimStart()), MiscUtils.s2ms(mo.getTrimEnd()));
        im.setSpeed(mo.getSpeed());
        // A timelineTo of zero leaves the image's existing timeline unchanged.
        if (mo.getTimelineTo() != 0) {
            im.setTimeline(MiscUtils.s2ms(mo.getTimelineFrom()), MiscUtils.s2ms(mo.getTimelineTo()));
        }
        // The aspect ratio defaults to 1.0 for an empty dirtyRect; 1920x1080 gives about 1.778.
        float asp = 1.0f;
        if (dirtyRect != null && (!dirtyRect.isEmpty())) {
            asp = (float) dirtyRect.width() / dirtyRect.height();
        }
        if (isFilter) {
            MediaUtils.applyFiltersToImages(mo, asp, Collections.singletonList(im));
        } else {
            mo.bindImageObjectInternal(im, asp);
        }
        // Blend is applied after the binding step, and the extended flag mirrors isBlendEnabled.
        MediaUtils.applyBlendFromMedia(mo, im);
        im.setExtendedFlag(mo.isBlendEnabled());

        im.setFlag8(true);

        // Must run after setTimeline above, because for a VideoObject it reads the timeline start
        // and end set there.
        applyRepeat(im, mo);

        MaskObject maskObject = mo.getMaskObject();
        if (maskObject != null) {
            // The overlay is set only when MiscUtils.existsFile finds the mask's media path.
            if (MiscUtils.existsFile(context, maskObject.getMediaPath())) {
                im.setOverlay(maskObject.getMediaPath(), 1, 255, MaskAnimationUtils.toRect(maskObject.getClipRectF()));
            }
        }

        return showRectF;
    }

    /**
     * For a VideoObject, repeat is only ever switched on, and only while its timeline start is
     * before its end. Other objects follow the media flag in both directions.
     */
    private static void applyRepeat(ImageObject im, MediaObject mo) {
        if (im instanceof VideoObject) {
            if (im.getTimelineStart() < im.getTimelineEnd() && mo.isEnableRepeat()) {
                im.setLoop(true);
            }
        } else {
            im.setLoop(mo.isEnableRepeat());
        }
    }

    /**
     * showRectF starts as a copy of dirtyRect in pixels, and every branch ends with it in the same
     * pixel space. clipRect selects the source region that finally becomes the crop bounds.
     */
    private static RectF computeShowRect(boolean isFilter, MediaObject mo, ImageObject im, boolean fromSeek, Rect dirtyRect, Rect canvasSize, boolean previewMode) {
        final int wView = dirtyRect.width();
        final int hView = dirtyRect.height();
        AspectRatioFitMode mode = mo.getAspectRatioFitMode();
        Quad2 vp2 = null;
        RectF showRectF = new RectF(dirtyRect);
        RectF clipRectF = mo.getClipRectF();
        boolean isNamlize = true;
        Rect clipRect;
        // A non-empty clip rect turns off isNamlize and sends rect mode to the explicit-clip
        // branch. Otherwise the whole natural frame is the clip and the stored show rect is read
        // as fractions of dirtyRect.
        if ((clipRectF != null) && (!clipRectF.isEmpty())) {
            clipRect = SceneEffects.toAlignedRect(clipRectF);
            isNamlize = false;
        } else {
            clipRect = new Rect(0, 0, mo.getWidth(), mo.getHeight());
        }
        if (mo.isShowByRectF()) {
            RectF showRectf = new RectF(mo.getShowRectF());
            if (isNamlize) {
                // set once showRectF already holds the mapped rect
                boolean canAvwayExpending = false;
                // An empty stored rect means the whole view (0,0,1,1). dstAsp is the view's aspect
                // ratio, inverted for 90/270 or land-rotated media when showAngle is 0. For
                // example, 1920x1080 gives 1.778, or 0.5625 when inverted.
                if (mode == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
                    if (showRectf.isEmpty())
                        showRectf.set(0, 0, 1, 1);

                    float dstAsp = (float) dirtyRect.width() / (dirtyRect.height() + 0.0f);
                    if (mo.getShowAngle() == 0) {
                        if (mo.checkIsLandRotate()
                                || (mo.getAngle() == 90
                                || mo.getAngle() == 270))
                            dstAsp = 1.0f / dstAsp;
                        RectF srcRect = new RectF(MediaUtils.buildRectSize(dstAsp, dirtyRect));
                        // Pixel edges are divided by the view size to get fractions; a left of 480
                        // on a 1920-wide view becomes 0.25.
                        showRectf.set(srcRect.left / dirtyRect.width(), srcRect.top
                                / dirtyRect.height(), srcRect.right / dirtyRect.width(),
                                srcRect.bottom / dirtyRect.height());
                    } else {
                        // canAvwayExpending keeps the shared mapping step below from overwriting
                        // showRectF, which these branches set directly.
                        canAvwayExpending = true;

                        if ((mo.getShowAngle() == 90)
                                || (mo.getShowAngle() == 270)) {
                            showRectF.set(new RectF(MediaUtils.buildRectSize(dstAsp, dirtyRect)));

                            // For a 90/270 show angle the view's height is compared with the
                            // rect's width and vice versa, and the larger ratio is used. The
                            // mapped rect 1920x1080 in a 1920x1080 view gives max(0.5625, 1.778) =
                            // 1.778.
                            final float scale = Math.max(
                                    dirtyRect.height() / showRectF.width(),
                                    dirtyRect.width() / showRectF.height());
                            showRectF = MiscUtils.zoomRectF(
                                    showRectF, scale, scale);
                        } else {
                            RectF rectF;
                            rectF = new RectF(MediaUtils.buildRectSize(dstAsp, dirtyRect));
                            showRectf.set(rectF.left / dirtyRect.width(), rectF.top
                                    / dirtyRect.height(), rectF.right / dirtyRect.width(),
                                    rectF.bottom / dirtyRect.height());
                            MediaUtils.mapRectToRect(showRectf, dirtyRect);
                            showRectF.set(showRectf);
                        }
                    }

                } else if (mode == AspectRatioFitMode.KEEP_ASPECTRATIO && fromSeek) {
                    // While seeking, a stored rect is kept as is, and only an empty one becomes
                    // the whole view before mapping.
                    if (showRectf.isEmpty())
                        showRectf.set(0, 0, 1, 1);
                } else if (mode == AspectRatioFitMode.KEEP_ASPECTRATIO && showRectf.isEmpty()) {
                    final float showAsp = mo.getShowAsp();
                    if (mo.getShowAngle() == 0) {
                        float dstAsp = showAsp;
                        if (mo.checkIsLandRotate()
                                || (mo.getAngle() == 90
                                || mo.getAngle() == 270))
                            dstAsp = 1.0f / showAsp;
                        RectF srcRect = new RectF(MediaUtils.buildRectSize(dstAsp, dirtyRect));
                        showRectf.set(srcRect.left / dirtyRect.width(), srcRect.top
                                / dirtyRect.height(), srcRect.right / dirtyRect.width(),
                                srcRect.bottom / dirtyRect.height());
                    } else {
                        canAvwayExpending = true;
                        RectF rectF;
                        if ((mo.getShowAngle() == 90)
                                || (mo.getShowAngle() == 270)) {
                            final Rect rect = new Rect(dirtyRect);
                            showRectF.set(new RectF(MediaUtils.buildRectSize(mo.getSrcAsp(),
                                    rect)));

                            // Unlike the expanding branch, the smaller swapped-axis ratio is taken
                            // here.
                            final float scale = Math.min(dirtyRect.height()
                                            / showRectF.width(),
                                    dirtyRect.width() / showRectF.height());
                            showRectF = MiscUtils.zoomRectF(
                                    showRectF, scale, scale);
                        } else {
                            rectF = new RectF(MediaUtils.buildRectSize(
                                    showAsp, dirtyRect));
                            showRectf.set(rectF.left / dirtyRect.width(), rectF.top
                                    / dirtyRect.height(), rectF.right / dirtyRect.width(),
                                    rectF.bottom / dirtyRect.height());
                            MediaUtils.mapRectToRect(showRectf, dirtyRect);
                            showRectF.set(showRectf);
                        }
                    }
                }
                // Converts the fractional rect to pixels inside dirtyRect for every isNamlize case
                // that did not set showRectF itself. When it is still empty, showRectF stays equal
                // to dirtyRect.
                if (!showRectf.isEmpty() && (!canAvwayExpending)) {
                    MediaUtils.mapRectToRect(showRectf, dirtyRect);
                    showRectF.set(showRectf);
                }

                if (mo.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
                    // The source clip is rebuilt to match showRectF's aspect ratio, swapping
                    // natural width and height for angles 90 and 270. A 1000x500 show rect (aspect
                    // 2.0) with 1080x1920 media at 90 degrees passes 2.0, 1920 and 1080.
                    clipRect = new Rect();
                    final float asp = showRectF.width()
                            / (showRectF.height() + 0.0f);
                    int naturalWidth = mo.getWidth();
                    int naturalHeight = mo.getHeight();
                    if ((mo.getAngle() == 90)
                            || (mo.getAngle() == 270)) {
                        MiscUtils.fixClipRect(asp, naturalHeight, naturalWidth, clipRect);
                    } else
                        MiscUtils.fixClipRect(asp, naturalWidth, naturalHeight, clipRect);
                } else if (mo.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO) {
                    clipRect = new Rect();
                    final float asp = showRectF.width()
                            / (showRectF.height() + 0.0f);
                    int naturalWidth = mo.getWidth();
                    int naturalHeight = mo.getHeight();
                    // With a non-zero show angle the whole natural frame is kept. Otherwise any
                    // angle not a multiple of 180 swaps the natural dimensions.
                    if (mo.getShowAngle() == 0) {
                        if ((mo.getAngle() % 180 == 0)) {
                            MiscUtils.fixClipRect(asp, naturalWidth, naturalHeight, clipRect);
                        } else
                            MiscUtils.fixClipRect(asp, naturalHeight, naturalWidth, clipRect);
                    } else {
                        clipRect = new Rect(0, 0, naturalWidth, naturalHeight);
                    }
                }
            } else {
                float clipAsp;
                RectF realShowRect;
                final RectF zoneRect = new RectF();
                // Explicit-clip branch: the clip's own aspect ratio drives the layout; an 800x600
                // clip gives 1.333.
                clipAsp = (float) clipRect.width()
                        / (clipRect.height() + 0.0f);
                if (mo.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
                    // The stored rect is used unless it is empty or exactly 1 wide and 1 tall. It
                    // is mapped into showRectF, still equal to dirtyRect here, truncated to whole
                    // pixels.
                    if (!showRectf.isEmpty() && (
                            showRectf.width() != showRectf.height() || (showRectf.height() != 1))) {
                        Rect showRect = new Rect((int) showRectF.left,
                                (int) showRectF.top, (int) showRectF.right,
                                (int) showRectF.bottom);
                        MediaUtils.mapRectToRect(showRectf, showRect);
                        showRectF.set(showRectf);
                    } else {
                        MiscUtils.fixShowRectByExpanding(clipAsp,
                                wView, hView, zoneRect);
                        realShowRect = new RectF(zoneRect);

                        // The zone is relative to the view's origin, so it is shifted by
                        // dirtyRect's left and top. A zone left of 20 in a rect starting at 100
                        // gives 120.
                        showRectF.set(showRectF.left + realShowRect.left,
                                showRectF.top + realShowRect.top, showRectF.left
                                        + realShowRect.right, showRectF.top
                                        + realShowRect.bottom);
                    }
                } else if (mo.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO) {
                    if (!showRectf.isEmpty() && (
                            showRectf.width() != showRectf.height() || (showRectf.height() != 1))) {
                        Rect showRect = new Rect((int) showRectF.left,
                                (int) showRectF.top, (int) showRectF.right,
                                (int) showRectF.bottom);
                        MediaUtils.mapRectToRect(showRectf, showRect);
                        showRectF.set(showRectf);
                    } else {
                        Rect tempRec = new Rect();
                        MiscUtils.fixShowRect(clipAsp,
                                wView, hView, tempRec);

                        // The scale swaps axes as in the rotated cases above, but it is applied
                        // only to land-rotated media.
                        final float scale = Math.min(dirtyRect.height()
                                        / (float) tempRec.width(),
                                dirtyRect.width() / (float) tempRec.height());
                        RectF scaledRec = new RectF(tempRec);
                        if (mo.checkIsLandRotate())
                            scaledRec = MiscUtils.zoomRectF(scaledRec, scale, scale);
                        zoneRect.set(scaledRec);

                        showRectF.set(showRectF.left + zoneRect.left,
                                showRectF.top + zoneRect.top, showRectF.left
                                        + zoneRect.right, showRectF.top
                                        + zoneRect.bottom);
                    }
                } else {
                    // The zone comes back as fractions and is scaled to pixels: 0.1 to 0.9 on a
                    // 1000-wide view becomes 100 to 900, before the offset by dirtyRect's origin.
                    MiscUtils.fixShowRectF(clipAsp, wView, hView, zoneRect);
                    realShowRect = new RectF(zoneRect.left * wView, zoneRect.top
                            * hView, zoneRect.right * wView, zoneRect.bottom * hView);
                    zoneRect.set(realShowRect);
                    realShowRect = new RectF(zoneRect);
                    showRectF.set(showRectF.left + realShowRect.left,
                            showRectF.top + realShowRect.top, showRectF.left
                                    + realShowRect.right, showRectF.top
                                    + realShowRect.bottom);
                }
            }
        } else {
            final PointF p0 = new PointF();
            final PointF p1 = new PointF();
            final PointF p2 = new PointF();
            final PointF p3 = new PointF();
            // Quad mode: the four show points are mapped into dirtyRect pixels and kept as the
            // quad, and showRectF becomes their bounding box. Points (10,20), (110,5), (120,90)
            // and (0,100) give the rect (0,5,120,100).
            mo.getShowPointFs(p0, p1, p2, p3);
            p0.set(MediaUtils.mapPointToRect(p0, dirtyRect));
            p1.set(MediaUtils.mapPointToRect(p1, dirtyRect));
            p2.set(MediaUtils.mapPointToRect(p2, dirtyRect));
            p3.set(MediaUtils.mapPointToRect(p3, dirtyRect));

            vp2 = new Quad2(p0, p1, p2, p3);

            float minX = Math.min(Math.min(p0.x, p1.x), Math.min(p2.x, p3.x));
            float maxX = Math.max(Math.max(p0.x, p1.x), Math.max(p2.x, p3.x));
            float minY = Math.min(Math.min(p0.y, p1.y), Math.min(p2.y, p3.y));
            float maxY = Math.max(Math.max(p0.y, p1.y), Math.max(p2.y, p3.y));
            showRectF.set(minX, minY, maxX, maxY);
        }
        if (mo.isShowByRectF()) {
            // Preview crops to the whole canvas. Otherwise still images whose default animation is
            // not cleared get a MOVE animation between showRectF and a copy zoomed 1.05 times.
            if (previewMode) {
                im.setCropRects(new Rect(canvasSize));
            } else {
                if (!(im instanceof VideoObject) && (!mo.isClearImageDefaultAnimation())) {
                    im.setAnimation(VisualM.AnimationType2.MOVE);
                    RectF newRectF = MiscUtils.zoomRectF(showRectF, 1.05f, 1.05f);
                    im.setCropRectsF(showRectF, newRectF);
                } else {
                    im.setCropRectsF(showRectF);
                }
            }
            if (!isFilter) {
                // Stored as fractions of dirtyRect's size; with a 1920-wide view, edges 480 and
                // 1440 become 0.25 and 0.75.
                mo.getInternalObj().setCoreShowRectF(
                        new RectF(
                                showRectF.left / dirtyRect.width(), showRectF.top/ dirtyRect.height(),
                                showRectF.right / dirtyRect.width(), showRectF.bottom/ dirtyRect.height()
                        ));
            }
        } else {
            // The rect crop is cleared so that only the quad positions the image.
            im.setCropRects((Rect) null);
            im.setQuad(vp2);
        }
        im.setOrientation(0);

        // The source clip is applied only when the path is present.
        if (!im.isPathMissing()) {
            // Uses clipRect as it stands after the fit-mode recalculation above, converted by
            // SceneEffects.toSourceRect.
            im.setCropBounds(SceneEffects.toSourceRect(new RectF(clipRect), mo));
        }
        im.setRotation(mo.getAngleInternal());
        // Extra flags from the show angle and the media bindings are applied only outside preview.
        if (!previewMode) {
            im.setExtraFlags(mo.getShowAngle());
            MediaBindingApplier.applyMediaBindings(im, mo);
        }
        return showRectF;
    }
}
