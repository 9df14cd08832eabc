/*
 * Creates the engine image object for a media item and builds its timeline, layout and keyframe
 * animation. createImageObject makes the object through the media's internal object and copies
 * speed, trim, blend, looping and aspect settings onto it. buildLayer and buildGroupLayer first
 * call trimToTimeline for the clip and timeline ranges, then buildTimeline. buildTimeline computes
 * bounds through ImageLayoutUtils, rebuilds keyframes from the first animation group and returns
 * an AnimationTrack carrying those bounds. Keyframes reach the layer only when it is an MGroup.
 */
package app.media3;

import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.Quad2;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.MiscUtils;

import geometry.ImageBounds;
import track.AnimationTrack;

import java.util.ArrayList;
import java.util.List;

public abstract class MediaObjectBuilder {

    /**
     * When useShow is false, the scene and clip rects are stored before the object is created;
     * offset is passed on as the media type. Video objects also get the decoder flag,
     * pitch-holding speed and the speed curve, while other objects get speed only. The bound
     * aspect is showRect width over height: 1920×1080 gives about 1.78, and a null or empty
     * showRect gives 1.0.
     */
    public static ImageObject createImageObject(boolean useShow, MediaObject mediaObject,
                                                Rect showRect, Rect startRect, int offset, boolean hasTime) {
        if (!useShow) {
            mediaObject.getInternalObj().setSceneRect(showRect);
            mediaObject.getInternalObj().setClipRect(startRect);
        }
        mediaObject.getInternalObj().setMediaType(offset);
        ImageObject object = mediaObject.getInternalObj().createMediaObject();
        object.setAnimation(VisualM.AnimationType2.STATIC);
        if (object instanceof VideoObject) {
            VideoObject videoObject = (VideoObject) object;
            videoObject.setFlagged(mediaObject.isForceSWDecoder());
            videoObject.setSpeed(mediaObject.getSpeed(), mediaObject.getSpeedHoldPitch());
            videoObject.setSpeedCurve(mediaObject.getSpeedCurvePoints());
        } else {
            object.setSpeed(mediaObject.getSpeed());
        }
        // Trim applies only when start precedes end, so an unset or inverted trim leaves the clip
        // time untouched.
        if (mediaObject.getTrimStart() < mediaObject.getTrimEnd()) {
            object.setClipTime(MiscUtils.s2ms(mediaObject.getTrimStart()), MiscUtils.s2ms(mediaObject.getTrimEnd()));
        }
        if (hasTime) {
            MediaUtils.applyBlendFromMedia(mediaObject, object);
        }
        float f = 1.0f;
        if (showRect != null && !showRect.isEmpty()) {
            f = ((float) showRect.width()) / ((float) showRect.height());
        }
        mediaObject.bindImageObjectInternal(object, f);
        object.setLoop(mediaObject.isEnableRepeat());
        object.setOrientation(0);
        return object;
    }

    private static PointF copyPoint(PointF pointF) {
        return new PointF(pointF.x, pointF.y);
    }

    /**
     * New PointF copies keep later edits to the animation object's corners out of the keyframe;
     * the frame index holds the opacity loss derived from alpha.
     */
    private static VisualM.KeyFrame toKeyFrame(AnimationObject animationObject) {
        VisualM.KeyFrame keyFrame = new VisualM.KeyFrame(MiscUtils.s2ms(animationObject.getAtTime()),
                new Quad2(copyPoint(animationObject.getLt()), copyPoint(animationObject.getRt()),
                        copyPoint(animationObject.getLb()), copyPoint(animationObject.getRb())));
        keyFrame.setFrameIndex(MediaUtils.getOpacityLossPercent(animationObject.getAlpha()));
        return keyFrame;
    }

    /**
     * The rect position is treated as fractions of the start rect and scaled to its pixels, and
     * rotation is truncated to an int.
     */
    private static VisualM.KeyFrame toRectKeyFrame(AnimationObject animationObject, BaseVirtual.Size sizeInfo) {
        VisualM.KeyFrame keyFrame = new VisualM.KeyFrame(MiscUtils.s2ms(animationObject.getAtTime())
                , MaskAnimationUtils.scaleRect(animationObject.getRectPosition(), sizeInfo), (int) animationObject.getRotate());
        keyFrame.setFrameIndex(MediaUtils.getOpacityLossPercent(animationObject.getAlpha()));
        return keyFrame;
    }

    /**
     * Before rebuilding, the method clears any group keyframes and the layer's array data and sets
     * its extended flag, so removed animations leave no stale frames. Only the first animation
     * group is read. The returned track records whether animations exist, and the caller adds the
     * bounds.
     */
    private static AnimationTrack buildAnimations(MediaObject mediaObject, Rect startRect, VisualM visualM) {
        List<AnimationGroup> animations = mediaObject.getAnimGroupList();
        boolean hasAnim = false;
        if (animations != null && animations.size() > 0) {
            hasAnim = true;
        }
        AnimationTrack ImageInfo = new AnimationTrack(hasAnim);
        mediaObject.getInternalObj().setFlagged(hasAnim);
        if ((visualM instanceof MGroup)) {
            ((MGroup) visualM).setKeyFrames((List) null);
        }
        visualM.removeArrayData();
        visualM.setExtendedFlag(true);
        if (hasAnim) {
            int i;
            AnimationGroup animationGroup = animations.get(0);
            List<AnimationObject> animationList = animationGroup.getAnimationObjectList();
            int len = animationList.size();
            float timeMax;
            // The allowed time span is to minus from when those form a valid range, such as 2 s to
            // 5 s giving 3 s. Otherwise it is the group's line duration, or the media duration
            // when that is zero.
            if (mediaObject.getTimelineFrom() < 0.0f || mediaObject.getTimelineTo() <= mediaObject.getTimelineFrom())
            {
                timeMax = animationGroup.getLineDuration();
                if (timeMax == 0.0f) {
                    timeMax = mediaObject.getDuration();
                }
            } else {
                timeMax = mediaObject.getTimelineTo() - mediaObject.getTimelineFrom();
            }
            List<VisualM.KeyFrame> frames = new ArrayList();
            // The first object sets the mode for the whole list: corner quads, unless it is shown
            // by rect.
            if (len == 0 || !((AnimationObject) animationList.get(0)).isShowByRectF()) {
                for (i = 0; i < len; i++) {
                    AnimationObject animationObject = (AnimationObject) animationList.get(i);
                    // Corner keyframes stop at the first out-of-range time, which drops that frame
                    // and every later one; rect keyframes are not range-checked.
                    if (animationObject.getAtTime() < 0.0f || animationObject.getAtTime() > timeMax) {
                        Log.e("BuildImp", "fixMediaAnim: please check  AnimationObject.setAtTime(float)！");
                        break;
                    } else {
                        frames.add(toKeyFrame(animationObject));
                    }
                }

            } else {
                BaseVirtual.Size sizeInfo = new BaseVirtual.Size(startRect.width(), startRect.height());
                for (i = 0; i < len; i++) {
                    frames.add(toRectKeyFrame((AnimationObject) animationList.get(i), sizeInfo));
                }
            }
            if (visualM instanceof MGroup) {
                ((MGroup) visualM).setKeyFrames(frames);
            }
        }
        return ImageInfo;
    }

    public static AnimationTrack buildLayer(MediaObject mediaObject, ImageObject imageObject, Rect rect,
                                          Rect baseRect) {
        trimToTimeline(mediaObject, imageObject);
        return buildTimeline(false, mediaObject, imageObject, baseRect, rect, imageObject);
    }

    public static AnimationTrack buildGroupLayer(MediaObject mediaObject, MGroup mGroup, ImageObject imageObject,
                                                         Rect rect, Rect baseRect) {
        trimToTimeline(mediaObject, imageObject);
        return buildTimeline(false, mediaObject, imageObject, baseRect, rect, mGroup);
    }

    public static AnimationTrack buildTimeline(boolean useShowRect, MediaObject mediaObject,
                                                  ImageObject imageObject, Rect startRect,
                                                  Rect showRect, VisualM visualM) {
        ImageBounds object = ImageLayoutUtils.computeShowRect(useShowRect, mediaObject, imageObject, false,
                startRect, showRect);
        AnimationTrack ImageInfo = buildAnimations(mediaObject, startRect, visualM);
        if (!useShowRect) {
            mediaObject.getInternalObj().setShowRectF(object.getShowRect());
        }
        ImageInfo.setBounds(object);
        return ImageInfo;
    }

    /**
     * Clip time is set only for videos and motion images whose trim start precedes trim end. The
     * timeline always starts at 0. It lasts the media duration when from/to are invalid and the
     * line duration otherwise.
     */
    public static void trimToTimeline(MediaObject mediaObject, ImageObject imageObject) {
        if ((imageObject instanceof VideoObject) || mediaObject.isMotionImage()) {
            if (mediaObject.getTrimStart() < mediaObject.getTrimEnd()) {
                imageObject.setClipTime(MiscUtils.s2ms(mediaObject.getTrimStart()), MiscUtils.s2ms(mediaObject.getTrimEnd()));
            }
        }
        if (mediaObject.getTimelineFrom() < 0.0f || mediaObject.getTimelineFrom() >= mediaObject.getTimelineTo()) {
            imageObject.setTimeline(0, MiscUtils.s2ms(mediaObject.getDuration()));
        } else {
            imageObject.setTimeline(0, MiscUtils.s2ms(mediaObject.getLineDuration()));
        }
    }

}
