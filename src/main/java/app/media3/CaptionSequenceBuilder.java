/*
 * Turns one caption into a list of SEO render segments, and later pushes caption edits onto
 * segments already built. buildSeoList makes either one segment spanning the caption's timeline
 * with its fade range, or, when the caption has an animation, up to three segments tagged "_in",
 * "_center" and "_out" through addAnimatedSegments. updateSeoList reads those tags to re-run the
 * matching animation setup or the plain property copy on each segment. Every rectangle passes
 * through toCanvasRect and the push math uses canvasSize, which starts at 0 by 0, so setCanvasSize
 * must be called before building or updating.
 */
package app.media3;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.ModalBase2;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionAnimation;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;

public class CaptionSequenceBuilder {
    /**
     * Canvas dimensions shared by every rect conversion and by the push-offset math; setCanvasSize
     * copies values into this object rather than keeping the caller's instance.
     */
    private BaseVirtual.Size canvasSize = new BaseVirtual.Size(0, 0);

    /**
     * Truncates toward zero, so 1.9996 seconds becomes 1999 ms; timeline and duration values in
     * this class are in seconds until passed through here.
     */
    private static int toMillis(float seconds) {
        return (int) (seconds * 1000);
    }

    private RectF toCanvasRect(RectF rect) {
        return CaptionUtils.convertRect(rect, canvasSize);
    }

    /**
     * Scales about the rect's centre, so a 100x50 rect at scale 0.5 becomes 50x25 with the same
     * centre. Each side is then held to at least 1.6, grown from the left and top edges; scale 0
     * collapses to the centre point and ends as a 1.6x1.6 box starting there. A negative scale
     * returns an unscaled copy.
     */
    private RectF scaleRect(RectF src, float scale) {
        if (scale >= 0) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale, src.centerX(), src.centerY());
            RectF dst = new RectF();
            matrix.mapRect(dst, src);

            float w = dst.width();
            float h = dst.height();
            float minw = 1.6f;
            if (w < minw || h < minw) {
                w = Math.max(minw, w);
                h = Math.max(minw, h);
                dst.set(dst.left, dst.top, dst.left + w, dst.top + h);
            }
            return dst;
        }

        return new RectF(src);
    }

    /**
     * The offset is a fraction of the canvas; the rect keeps its size and is re-centred on that
     * point. Example: canvas 1000x500, offset (0.1, 0.5) and a 200x100 rect give (0, 200, 200,
     * 300). A null offset returns a copy.
     */
    private RectF pushOffsetRect(RectF rect, PointF offset) {
        if (offset != null) {
            final float w = rect.width();
            final float h = rect.height();
            final float x = canvasSize.width * offset.x;
            final float y = canvasSize.height * offset.y;
            return new RectF(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
        }
        return new RectF(rect);
    }

    /**
     * Base segment for every path in this class: caption data from CaptionUtils plus rotation,
     * enabled flag and a default MOVE animation that applyAnimation may later replace with EXPAND.
     */
    private SEO createSeo(CaptionLiteObject captionObject) {
        SEO seo = CaptionUtils.createSeoFromCaption(captionObject);
        seo.setRotation(captionObject.getAngle());
        seo.setEnabledFlag(true);
        seo.setAnimation(VisualM.AnimationType2.MOVE);
        return seo;
    }

    /**
     * Fade length is capped at the segment length: a 300 ms entrance with a 0.5 s fade-in gets
     * 300. An entrance sets only the first range value and an exit only the second, so each
     * segment fades on its own side.
     */
    private SEO createAnimSeo(CaptionLiteObject captionObject,
                              CaptionAnimation animation,
                              CaptionAnimation.CaptionAnimationType type, boolean isStart,
                              RectF targetRectF, int startMs, int endMs) {
        SEO seo = createSeo(captionObject);
        if (isStart) {
            int fadeings2 = Math.min(endMs - startMs, toMillis(animation.getFadeIn()));
            seo.setRange(fadeings2, 0);
        } else {
            int fadeoutms2 = Math.min(endMs - startMs, toMillis(animation.getFadeOut()));
            seo.setRange(0, fadeoutms2);
        }
        seo.setTimeline(startMs, endMs);

        applyAnimation(type, isStart, targetRectF, animation, seo);
        return seo;
    }

    /**
     * Start and end crop are both the current show rect, so segments updated here do not move.
     */
    private void applyCaptionProps(SEO seo, CaptionLiteObject captionObject, boolean enableEffect) {
        RectF targetRectF = toCanvasRect(captionObject.getShowRectF());
        seo.setCropRectsF(targetRectF, targetRectF);
        seo.setRotation(captionObject.getAngle());
        CaptionUtils.setAlpha(seo, captionObject.getAlpha());
        seo.setFlagEnabled(enableEffect);
    }

    /**
     * Sets start and end crop rects for one animation type: the caption's rect is the end of an
     * entrance and the start of an exit. FADE and unknown types keep the rect static and leave
     * fading to the range set in createAnimSeo or elsewhere.
     */
    private void applyAnimation(CaptionAnimation.CaptionAnimationType type, boolean isStart,
                                RectF targetRectF, CaptionAnimation animation, SEO seo) {
        if (type == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_ZOOM) {
            if (isStart) {
                seo.setCropRectsF(scaleRect(targetRectF, animation.getZoomIn()), targetRectF);
            } else {
                seo.setCropRectsF(targetRectF, scaleRect(targetRectF, animation.getZoomOut()));
            }
        } else if (type == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE) {
            if (isStart) {
                PointF offsetPointF = animation.getPushStartPointF();
                // Without a push point the default is the target's own centre as canvas fractions,
                // so pushOffsetRect returns the same rect and nothing moves.
                if (offsetPointF == null) {
                    offsetPointF = new PointF(targetRectF.centerX() / canvasSize.width,
                            targetRectF.centerY() / canvasSize.height);
                }
                RectF startRectF = pushOffsetRect(targetRectF, offsetPointF);
                seo.setCropRectsF(startRectF, targetRectF);
            } else {
                PointF offsetPointF = animation.getPushEndPointF();
                if (offsetPointF == null) {
                    offsetPointF = new PointF(targetRectF.centerX() / canvasSize.width,
                            targetRectF.centerY() / canvasSize.height);
                }
                RectF endRectF = pushOffsetRect(targetRectF, offsetPointF);
                seo.setCropRectsF(targetRectF, endRectF);
            }
        } else if (type == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_EXPAND) {
            // Anchored at the left; the second argument is true only for the exit segment.
            ModalBase2.AlignedModal modal = new ModalBase2.AlignedModal(ModalBase2.Anchor.LEFT,
                    !isStart);
            seo.setAnimation(VisualM.AnimationType2.EXPAND, modal);
            seo.setCropRectsF(targetRectF, targetRectF);
        } else if (type == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_FADE) {
            seo.setCropRectsF(targetRectF, targetRectF);
        } else {
            seo.setCropRectsF(targetRectF, targetRectF);
        }
    }

    /**
     * Splits the caption timeline into entrance, middle and exit segments. When in + out + 2
     * reaches the caption length, both durations are scaled by length / (in + out + 2), leaving
     * the middle a 2 / (in + out + 2) share. Example: a 3 s caption with 1 s in and 1 s out gives
     * 0.75 s, 1.5 s and 0.75 s.
     */
    private void addAnimatedSegments(CaptionLiteObject captionObject, RectF targetRectF,
                                     CaptionAnimation animation, ArrayList seos) {
        final float originDuration = captionObject.getTimelineEnd() - captionObject
                .getTimelineStart();
        final float inMs = animation.getInDuration();
        final float outMs = animation.getOutDuration();
        float durationIn = inMs;
        float durationOut = outMs;
        final float segments = durationIn + durationOut + 2;
        if (segments >= originDuration) {
            durationIn = durationIn * originDuration / segments;
            durationOut = durationOut * originDuration / segments;
        }

        int startTime = toMillis(captionObject.getTimelineStart());
        int endTime;
        // in
        if (durationIn > 0 && animation.getAnimationType() != null) {
            // The entrance starts at the caption's timeline start.
            endTime = startTime + toMillis(durationIn);
            SEO sequenceObject = createAnimSeo(captionObject, animation,
                    animation.getAnimationType(), true, targetRectF, startTime, endTime);
            CaptionUtils.applyCaptionEffects(captionObject, sequenceObject.getTimelineEnd() -
                    sequenceObject.getTimelineStart(), sequenceObject);
            sequenceObject.setUserData("_in");
            seos.add(sequenceObject);
        } else {
            // No entrance segment: the middle begins at the caption start.
            endTime = startTime;
        }

        // center
        SEO sequenceObject = createSeo(captionObject);
        // The middle stops where the exit begins only when an exit type exists; otherwise it runs
        // to the caption end even if an out duration is set.
        if (animation.getAnimationTypeOut() != null) {
            sequenceObject.setTimeline(endTime,
                    toMillis(captionObject.getTimelineEnd() - durationOut));
        } else {
            sequenceObject.setTimeline(endTime, toMillis(captionObject.getTimelineEnd()));
        }
        // No fade on the middle segment, so it joins the animated ends at full opacity.
        sequenceObject.setRange(0, 0);
        sequenceObject.setCropRectsF(targetRectF, targetRectF);
        sequenceObject.setUserData("_center");
        CaptionUtils.applyCaptionEffects(captionObject, sequenceObject.getTimelineEnd() -
                sequenceObject.getTimelineStart(), sequenceObject);
        seos.add(sequenceObject);


        // out
        if (durationOut > 0 && animation.getAnimationTypeOut() != null) {
            // startTime is reused as the caption end and endTime as the earlier bound, so
            // createAnimSeo receives the window (end - out, end).
            startTime = toMillis(captionObject.getTimelineEnd());
            endTime = startTime - toMillis(durationOut);
            SEO seo2 = createAnimSeo(captionObject, animation,
                    animation.getAnimationTypeOut(), false, targetRectF, endTime, startTime);
            CaptionUtils.applyCaptionEffects(captionObject, seo2.getTimelineEnd() - seo2
                    .getTimelineStart(), seo2);
            seo2.setUserData("_out");
            seos.add(seo2);
        }
    }

    /**
     * Copies the values, so later changes to the caller's Size object do not reach this builder.
     */
    public void setCanvasSize(BaseVirtual.Size captionSize) {
        this.canvasSize.set(captionSize.width, captionSize.height);
    }

    /**
     * Re-applies rect, rotation, alpha and animation crops after a caption edit without touching
     * segment timelines or fade ranges. Tagged segments re-run their own animation; untagged ones
     * get the plain properties. A String tag other than the three known ones leaves that segment
     * unchanged, and when the caption has no animation every segment, tagged or not, gets the
     * plain properties.
     */
    public void updateSeoList(CaptionLiteObject captionObject, List seos, boolean enableEffect) {
        if (seos == null) {
            return;
        }
        CaptionAnimation animation = captionObject.getCaptionAnimation();
        if (animation != null) {
            RectF targetRectF = toCanvasRect(captionObject.getShowRectF());
            for (SEO seo : (List<SEO>) seos) {
                Object tag = seo.getUserData();
                if (tag instanceof String) {
                    if (TextUtils.equals((String) tag, "_in")) {
                        applyAnimation(animation.getAnimationType(), true, targetRectF, animation,
                                seo);
                        seo.setRotation(captionObject.getAngle());
                        seo.setFlagEnabled(enableEffect);
                    } else if (TextUtils.equals((String) tag, "_center")) {
                        applyCaptionProps(seo, captionObject, enableEffect);
                    } else if (TextUtils.equals((String) tag, "_out")) {
                        applyAnimation(animation.getAnimationTypeOut(), false, targetRectF,
                                animation, seo);
                        seo.setRotation(captionObject.getAngle());
                        seo.setFlagEnabled(enableEffect);
                    }
                } else {
                    applyCaptionProps(seo, captionObject, enableEffect);
                }
            }
        } else {
            for (SEO seo : (List<SEO>) seos) {
                applyCaptionProps(seo, captionObject, enableEffect);
            }
        }
    }

    /**
     * Gives every segment the same static rect, alpha and rotation, replacing any animated start
     * and end crops, then calls syncToRenderer(0) on each.
     */
    public void applyEffectsToList(List seos, RectF targetRectF, int angle, float alpha) {
        if (seos == null) {
            return;
        }
        for (SEO seo : (List<SEO>) seos) {
            RectF showRectF = toCanvasRect(targetRectF);
            CaptionUtils.setAlpha(seo, alpha);
            seo.setCropRectsF(showRectF, showRectF);
            seo.setRotation(angle);
            seo.syncToRenderer(0);
        }
    }

    /**
     * An empty list comes back when the caption's end is not after its start. Without an animation
     * one segment is built: flip filters get the length in ms, the timeline and fade range come
     * from the caption, and the crop is static.
     */
    public ArrayList buildSeoList(CaptionLiteObject captionObject) {
        ArrayList seos = new ArrayList();
        final float durationMs = captionObject.getTimelineEnd() - captionObject.getTimelineStart();
        if (durationMs <= 0) {
            return seos;
        }
        RectF targetRectF = toCanvasRect(captionObject.getShowRectF());

        CaptionAnimation animation = captionObject.getCaptionAnimation();
        if (animation != null) {
            addAnimatedSegments(captionObject, targetRectF, animation, seos);
        } else {
            SEO sequenceObject = createSeo(captionObject);
            List<VisualFilterConfig> filterList = captionObject.getFilterList();
            CaptionUtils.applyFlip(captionObject.getFlipType(), filterList,
                    sequenceObject, captionObject,
                    toMillis(captionObject.getTimelineEnd() - captionObject.getTimelineStart()));
            sequenceObject.setTimeline(toMillis(captionObject.getTimelineStart()),
                    toMillis(captionObject.getTimelineEnd()));
            sequenceObject.setRange(toMillis(captionObject.getFadeInTime()),
                    toMillis(captionObject.getFadeOutTime()));
            sequenceObject.setCropRectsF(targetRectF, targetRectF);
            CaptionUtils.applyCaptionEffects(captionObject,
                    sequenceObject.getTimelineEnd() - sequenceObject.getTimelineStart(),
                    sequenceObject);
            seos.add(sequenceObject);
        }
        return seos;
    }
}
