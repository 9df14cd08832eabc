/*
 * Builds the filter lists that drive masks, animations and magnifier effects on a visual layer.
 * applyMask, applyMaskLayer and applyAnimations each start a fresh list, may seed it with the
 * media's base visual filters, and append entries from collectMaskFrames, collectAnimations and
 * collectMagnifiers. They then hand the list to setFilters, replacing the layer's previous
 * filters. A mask becomes either an overlay on the bound image, when its media file exists, or
 * filter entries built from its keyframes. Seconds are converted to milliseconds with
 * MiscUtils.s2ms throughout.
 */
package app.media3;

import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.SimpleAnimation;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

import app.animation.AnimationSource;

public abstract class MaskAnimationUtils {
    /**
     * Converts a rect given as fractions of a frame into pixels on a copy, scaling x by width and
     * y by height; for example, left 0.25 with width 800 gives 200. A null rect returns null.
     */
    public static RectF scaleRect(RectF rectF, BaseVirtual.Size size) {
        if (rectF != null) {
            RectF rectF2 = new RectF(rectF);
            rectF2.left = rectF2.left * size.width;
            rectF2.right = rectF2.right * size.width;
            rectF2.top = rectF2.top * size.height;
            rectF2.bottom = rectF2.bottom * size.height;
            return rectF2;
        }
        return null;
    }

    /** The overlay region in whole pixels; null gives an empty region. */
    static Rect toRect(RectF rectF) {
        Rect rect = new Rect();
        if (rectF != null) {
            rectF.round(rect);
        }
        return rect;
    }

    /**
     * Produces one filter entry per keyframe segment, each running from a keyframe to the next,
     * all tagged with the mask id. With no keyframes, the mask's static build is the only entry.
     * Keyframes at or past the range end are skipped, and the last keyframe is paired with a
     * synthetic closing frame at timeRange. For example, keyframes at 0 s and 1 s with a 3 s range
     * give 0–1000 ms and 1000–3000 ms.
     */
    private static List buildMaskFrames(MaskObject maskObject, float timeRange) {
        List arrayList = new ArrayList();
        List<MaskObject.KeyFrame> keyFrames = maskObject.getFrameList();
        if (keyFrames == null || keyFrames.size() <= 0) {
            arrayList.add(maskObject.build());
        } else {
            int ms = MiscUtils.s2ms(timeRange);
            for (int i = 0; i < keyFrames.size(); i++) {
                MaskObject.KeyFrame keyFrame = keyFrames.get(i);
                int start = MiscUtils.s2ms(keyFrame.getAtTime());
                if (start < ms) {
                    MaskObject.KeyFrame keyFrame2;
                    if (i < keyFrames.size() - 1) {
                        keyFrame2 = keyFrames.get(i + 1);
                    } else {
                        // closing frame at the end of the range, taking the mask's current state
                        keyFrame2 = new MaskObject.KeyFrame(timeRange);
                        keyFrame2.setAngle(maskObject.getAngle()).setCenter(maskObject.getCenter()).setCornerRadius(maskObject.getCornerRadius()).setDisf(maskObject.getDisf()).setFeather(maskObject.getFeather()).setInvert(maskObject.isInvert()).setSize(maskObject.getSize());
                    }
                    VisualM.FilterParams filterParams = keyFrame.build(keyFrame2);
                    filterParams.setTimeRange(start, i == keyFrames.size() - 1 ? ms : MiscUtils.s2ms(keyFrame2.getAtTime()));
                    filterParams.index = maskObject.getMaskId();
                    arrayList.add(filterParams);
                    // A next keyframe exactly at the range end stops the loop early. For example,
                    // frames at 0, 2 and 4 s with a 2 s range yield only the 0–2000 ms segment.
                    if (keyFrame2.getAtTime() == timeRange) {
                        break;
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Stamps the animation id and its cycle length in milliseconds onto an entry whose time range
     * is already set. Screen animations add flag 2. Repeating ones add flag 4, and non-repeating
     * ones set int param 1 to 15 instead.
     */
    private static void applyAnimation(VisualM.FilterParams filterParams, SimpleAnimation simpleAnimation, boolean isRepeat) {
        filterParams.index = simpleAnimation.getAnimId();
        if (simpleAnimation.isScreen()) {
            filterParams.addFlags(2);
        }
        filterParams.setDuration(MiscUtils.s2ms(simpleAnimation.getCycleDuration()));
        if (isRepeat) {
            filterParams.addFlags(4);
        } else {
            filterParams.setIntParam(1, 15);
        }
    }

    /**
     * Base visual filters are added only for an ImageObject layer; the mask segments cover
     * duration seconds.
     */
    public static void applyMask(MediaObject mediaObject, VisualM visualM, int duration) {
        ArrayList list = new ArrayList();
        if (visualM instanceof ImageObject) {
            MediaUtils.buildVisualFilters(mediaObject, 1.0f, (ImageObject) visualM, list);
        }
        collectMaskFrames(list, mediaObject.getMaskObject(), mediaObject, duration, visualM);
        if (visualM != null) {
            visualM.setFilters(list);
        }
    }

    /**
     * Unlike applyMask, this adds no base visual filters. It appends non-repeating animations and
     * magnifier effects after the mask segments and uses the two-argument setFilters, so visualM
     * must be non-null.
     */
    public static void applyMaskLayer(MediaObject mediaObject, MaskObject maskObject, float timeRange, VisualM visualM,
                                      int duration) {
        ArrayList list = new ArrayList();
        collectMaskFrames(list, maskObject, mediaObject, timeRange, visualM);
        collectAnimations(list, mediaObject, duration, false);
        collectMagnifiers(list, mediaObject);
        visualM.setFilters(list, true);
    }

    /**
     * Chooses one of three mask modes. If the mask's media file exists, it becomes a gray overlay
     * on the bound image: legacy masks use a fixed clip rect, others a keyframe list. Otherwise a
     * positive mask id adds keyframe entries to the list and clears the overlay. Failing both, a
     * mask still marked as gray media has its overlay cleared and the mark reset. A null mask
     * changes nothing.
     */
    private static void collectMaskFrames(List list, MaskObject maskObject, MediaObject mediaObject,
                                          float timeRange, VisualM visualM) {
        VisualM bindedImageObject;
        if (maskObject != null) {
            if (MiscUtils.existsFile(EnhanceVideoEditor.getAppContext(), maskObject.getMediaPath())) {
                mediaObject.setBlendEnabled(true);
                bindedImageObject = mediaObject.getBindedImageObject();
                if (bindedImageObject != null) {
                    maskObject.setGrayMedia(true);
                    bindedImageObject.setExtendedFlag(true);
                    if (maskObject.isLegacyMode()) {
                        bindedImageObject.setOverlay(maskObject.getMediaPath(), 0, 255, toRect(maskObject.getClipRectF()));
                    } else {
                        bindedImageObject.setOverlay(maskObject.getMediaPath(), maskObject.isRepeat(), buildMaskFrames(maskObject, timeRange));
                    }
                }
            } else if (maskObject.getMaskId() > 0) {
                if (visualM != null) {
                    visualM.setExtendedFlag(true);
                }
                mediaObject.setBlendEnabled(true);
                bindedImageObject = mediaObject.getBindedImageObject();
                if (bindedImageObject != null) {
                    maskObject.setGrayMedia(false);
                    bindedImageObject.setOverlay((String) null, 0, 0, (Rect) null);
                }
                list.addAll(buildMaskFrames(maskObject, timeRange));
            } else if (maskObject.isGrayMedia()) {
                bindedImageObject = mediaObject.getBindedImageObject();
                if (bindedImageObject != null) {
                    maskObject.setGrayMedia(false);
                    bindedImageObject.setOverlay((String) null, 1, 255, (Rect) null);
                }
            }
        }

    }

    private static void collectMagnifiers(List list, MediaObject mediaObject) {
        List<EffectInfo> magnifierList = mediaObject.getMagnifierList();
        if (magnifierList != null) {
            MediaUtils.addEffectVisuals(magnifierList, list);
        }
    }

    /**
     * Adds up to three entries, from animation slots 1, 2 and 3. Slot 1 is kept when its duration
     * is zero or more or isKok is true. It spans 0 to i seconds when isKok is true or its duration
     * is zero, and otherwise uses its own start and end. Slots 2 and 3 need a positive duration.
     */
    public static void collectAnimations(List list, AnimationSource animationSource,
                                         int i, boolean isRepeat) {
        VisualM.FilterParams filterParams;
        SimpleAnimation simpleAnimation = animationSource.getAnimation(1);
        if (simpleAnimation != null && (simpleAnimation.getDuration() >= 0.0f || simpleAnimation.isKok())) {
            filterParams = new VisualM.FilterParams();
            if (simpleAnimation.isKok() || simpleAnimation.getDuration() == 0.0f) {
                filterParams.setTimeRange(0, MiscUtils.s2ms((float) i));
            } else {
                filterParams.setTimeRange(MiscUtils.s2ms(simpleAnimation.getStart()), MiscUtils.s2ms(simpleAnimation.getEnd()));
            }
            applyAnimation(filterParams, simpleAnimation, isRepeat);
            list.add(filterParams);
        }
        SimpleAnimation simpleAnimation2 = animationSource.getAnimation(2);
        if (simpleAnimation2 != null && simpleAnimation2.getDuration() > 0.0f) {
            filterParams = new VisualM.FilterParams();
            filterParams.setTimeRange(MiscUtils.s2ms(simpleAnimation2.getStart()), MiscUtils.s2ms(simpleAnimation2.getEnd()));
            applyAnimation(filterParams, simpleAnimation2, isRepeat);
            list.add(filterParams);
        }
        simpleAnimation = animationSource.getAnimation(3);
        if (simpleAnimation != null && simpleAnimation.getDuration() > 0.0f) {
            filterParams = new VisualM.FilterParams();
            filterParams.setTimeRange(MiscUtils.s2ms(simpleAnimation.getStart()), MiscUtils.s2ms(simpleAnimation.getEnd()));
            applyAnimation(filterParams, simpleAnimation, isRepeat);
            list.add(filterParams);
        }
    }

    public static void applyAnimations(AnimationSource animationSource, VisualM visualM, int i) {
        ArrayList list = new ArrayList();
        // A non-group layer reaching this cast with a MediaObject source must be an ImageObject or
        // null.
        if (!(visualM instanceof MGroup) && (animationSource instanceof MediaObject)) {
            MediaUtils.buildVisualFilters((MediaObject) animationSource, 1.0f, (ImageObject) visualM, list);
        }
        collectAnimations(list, animationSource, i, false);
        if (visualM != null) {
            visualM.setFilters(list);
        }
    }


}
