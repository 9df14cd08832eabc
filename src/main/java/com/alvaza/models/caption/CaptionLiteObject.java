/*
 * Holds an image caption's picture source (a path or raw bytes) and its size, placement, timing,
 * fades, flip, animations, nine-patch settings and frame sequence, and carries them across
 * processes through Parcelable. Most setters return this so that calls can chain. Setters that
 * take rects or points copy them into fields the object owns, and the rect getters return fresh
 * copies. The copy constructor, copy() and moveToDraft duplicate the settings but never the bound
 * SEO list. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them.
 */
package com.alvaza.models.caption;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.FlipType;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.internal.CaptionBase;
import com.alvaza.models.internal.SimpleAnimation;
import com.alvaza.utils.MiscUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.animation.AnimationSource;

/**
 * An image caption (sticker): a picture, or a sequence of pictures over time, shown in a rect of
 * the frame given in fractions of the frame size, for a range of the timeline in seconds. It is
 * drawn with the SEO list it is bound to.
 */
public class CaptionLiteObject extends CaptionBase<List<SEO>> implements Parcelable, AnimationSource {
    protected String mPath;
    /**
     * Picture data used in place of a path; the copy constructor shares this array rather than
     * cloning it.
     */
    private byte[] bytes;
    private int width;
    private int height;
    /**
     * Final and changed only through set(), so callers never hold a reference to it;
     * setShowRectF(null) empties it.
     */
    private final RectF showRectF = new RectF();
    /**
     * Null until setShowPointFs is called; a copy shares this array with its source.
     */
    private PointF[] showPoints;
    private int angle;
    private float alpha = 1;
    private float timelineStart;
    private float timelineEnd;
    private float fadeInTime;
    private float fadeOutTime;
    /**
     * Never null, because setFlipType maps null to none; writeToParcel depends on this when it
     * writes the ordinal.
     */
    private FlipType flipType = FlipType.FLIP_TYPE_NONE;
    private boolean appliedByMask;
    private CaptionAnimation captionAnimation;
    private List<AnimationObject> animationList;
    /**
     * Keyed by animation type; setAnimation only ever adds types 1 to 3.
     */
    private final HashMap<Integer, SimpleAnimation> animations = new HashMap<>();
    private final RectF ninePatchRect = new RectF();
    private float ninePatchWidth;
    private float ninePatchHeight;
    /**
     * Not final, because the Parcel constructor replaces it. Each entry's time is the seconds
     * value passed through MiscUtils.s2ms.
     */
    private ArrayList<FrameInfo> frames = new ArrayList<>();
    private ArrayList<TimeArray> timeList = new ArrayList<>();
    /**
     * Marked transient, so field-based serializers skip it. writeToParcel leaves it out as well,
     * but the copy constructor copies its entries.
     */
    private final transient List<VisualFilterConfig> filterList = new ArrayList<>();

    /**
     * The size is taken as given, not read from the file.
     */
    public CaptionLiteObject(String path, int width, int height) {
        this.mPath = path;
        this.width = width;
        this.height = height;
    }

    /**
     * mPath stays null here, so moveToDraft on this caption returns a plain copy.
     */
    public CaptionLiteObject(byte[] bytes, int width, int height) {
        this.bytes = bytes;
        this.width = width;
        this.height = height;
    }

    /**
     * The size is read from the picture: a file path, or an "asset://" path inside the context's
     * assets. A picture that cannot be read gives 0 x 0.
     */
    public CaptionLiteObject(Context context, String path) {
        this.mPath = path;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixels are allocated. If decoding fails, outWidth and
        // outHeight keep the value -1, which the Math.max calls below turn into 0.
        options.inJustDecodeBounds = true;
        if (path != null && path.startsWith("asset://") && context != null) {
            try (InputStream in = context.getAssets().open(path.replaceFirst("asset:///?", ""))) {
                BitmapFactory.decodeStream(in, null, options);
            } catch (IOException ignored) {
            }
        } else {
            // An asset path also reaches this branch when context is null; decodeFile cannot read
            // it, and the size ends up 0 x 0.
            BitmapFactory.decodeFile(path, options);
        }
        this.width = Math.max(0, options.outWidth);
        this.height = Math.max(0, options.outHeight);
    }

    /**
     * Throws when the path names no file.
     */
    public CaptionLiteObject(String path, int width, int height, boolean isAppTempFile, int checkVer)
            throws InvalidArgumentException {
        // Fields are set before the check, but a missing file throws, so the caller never receives
        // the object.
        this(path, width, height);
        if (!FileUtils.isExist(path)) {
            throw new InvalidArgumentException("Caption path not exists: " + path);
        }
    }

    /**
     * Every setting is copied; lists get their own copies, the binding is not carried over.
     */
    public CaptionLiteObject(CaptionLiteObject other) {
        this.mPath = other.mPath;
        this.bytes = other.bytes;
        this.width = other.width;
        this.height = other.height;
        this.showRectF.set(other.showRectF);
        // The points array is shared with the source, not copied.
        this.showPoints = other.showPoints;
        this.angle = other.angle;
        this.alpha = other.alpha;
        this.timelineStart = other.timelineStart;
        this.timelineEnd = other.timelineEnd;
        this.fadeInTime = other.fadeInTime;
        this.fadeOutTime = other.fadeOutTime;
        this.flipType = other.flipType;
        this.appliedByMask = other.appliedByMask;
        if (other.captionAnimation != null) {
            this.captionAnimation = other.captionAnimation.copy();
        }
        // Goes through the setter so that each AnimationObject is copied and an empty source list
        // becomes null.
        setAnimationList(other.animationList);
        for (Integer type : other.animations.keySet()) {
            // Each SimpleAnimation is copied so that editing one caption's animation does not
            // change the other caption's.
            this.animations.put(type, other.animations.get(type).copy());
        }
        this.ninePatchRect.set(other.ninePatchRect);
        this.ninePatchWidth = other.ninePatchWidth;
        this.ninePatchHeight = other.ninePatchHeight;
        // New lists are made for frames and time entries, but the entries themselves are shared
        // with the source.
        this.frames.addAll(other.frames);
        this.timeList.addAll(other.timeList);
        this.filterList.addAll(other.filterList);
    }

    public CaptionLiteObject copy() {
        return new CaptionLiteObject(this);
    }

    public String getPath() {
        return mPath;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public RectF getShowRectF() {
        // Returns a copy, so editing it does not move the caption; use setShowRectF to change the
        // placement.
        return new RectF(showRectF);
    }

    public void setShowRectF(RectF rectF) {
        if (rectF == null) {
            showRectF.setEmpty();
        } else {
            showRectF.set(rectF);
        }
    }

    public CaptionLiteObject setShowRectangle(RectF rectF) {
        setShowRectF(rectF);
        return this;
    }

    /**
     * Four corners in fractions of the frame (left-top, right-top, left-bottom, right-bottom); when
     * set they place the picture instead of the show rect.
     */
    public CaptionLiteObject setShowPointFs(PointF p1, PointF p2, PointF p3, PointF p4) {
        // Each point is copied, so later edits to the caller's points have no effect; all four
        // must be non-null.
        showPoints = new PointF[]{new PointF(p1.x, p1.y), new PointF(p2.x, p2.y), new PointF(p3.x, p3.y), new PointF(p4.x, p4.y)};
        return this;
    }

    public PointF[] getShowPointFs() {
        return showPoints;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getTimelineStart() {
        return timelineStart;
    }

    public float getTimelineEnd() {
        return timelineEnd;
    }

    public CaptionLiteObject setTimelineRange(float start, float end) {
        this.timelineStart = start;
        this.timelineEnd = end;
        return this;
    }

    public float getFadeInTime() {
        return fadeInTime;
    }

    public float getFadeOutTime() {
        return fadeOutTime;
    }

    public CaptionLiteObject setFadeInOut(float fadeIn, float fadeOut) {
        this.fadeInTime = fadeIn;
        this.fadeOutTime = fadeOut;
        return this;
    }

    public FlipType getFlipType() {
        return flipType;
    }

    public CaptionLiteObject setFlipType(FlipType flipType) {
        this.flipType = flipType == null ? FlipType.FLIP_TYPE_NONE : flipType;
        return this;
    }

    public boolean isAppliedByMask() {
        return appliedByMask;
    }

    public CaptionLiteObject setAppliedByMask(boolean appliedByMask) {
        this.appliedByMask = appliedByMask;
        return this;
    }

    /**
     * The filters the caption is drawn with; callers add to this list.
     */
    public List<VisualFilterConfig> getFilterList() {
        return filterList;
    }

    public CaptionAnimation getCaptionAnimation() {
        return captionAnimation;
    }

    public void setCaptionAnimation(CaptionAnimation captionAnimation) {
        this.captionAnimation = captionAnimation;
    }

    public List<AnimationObject> getAnimationList() {
        return animationList;
    }

    /**
     * Keyframe animation; the objects are copied. Null or empty turns it off.
     */
    public void setAnimationList(List<AnimationObject> list) {
        if (list == null || list.isEmpty()) {
            animationList = null;
        } else {
            animationList = new ArrayList<>();
            for (AnimationObject object : list) {
                animationList.add(object.copy());
            }
        }
    }

    /**
     * True when keyframes, not the in/out animation, move the caption.
     */
    public boolean isAnimTypeByAnimationList() {
        // When both are set, the in/out animation wins over the keyframes.
        return captionAnimation == null && animationList != null;
    }

    /**
     * Only types 1 to 3 (in, out, loop) are kept; an id of 0 or below removes that type.
     */
    public CaptionLiteObject setAnimation(int type, int animId, float duration, float cycleDuration) {
        if (type >= 1 && type <= 3) {
            if (animId <= 0) {
                animations.remove(type);
            } else if (duration >= 0) {
                // A negative duration leaves any existing entry unchanged. For example,
                // setAnimation(1, 7, 0.5f, 0) stores an in animation, setAnimation(1, 0, 0.5f, 0)
                // removes it again, and type 4 is ignored.
                animations.put(type, new SimpleAnimation(animId, 0, duration, false, cycleDuration));
            }
        }
        return this;
    }

    @Override
    public SimpleAnimation getAnimation(int type) {
        return animations.get(type);
    }

    @Override
    public boolean existsAnimation() {
        return !animations.isEmpty();
    }

    /**
     * The stretchable middle of the picture, in its pixels, and the size its content is drawn at;
     * an empty rect turns it off.
     */
    public void setNinePatch(RectF rect, float width, float height) {
        // A null rect becomes an empty rect; the width and height are stored in either case.
        ninePatchRect.set(rect == null ? new RectF() : rect);
        ninePatchWidth = width;
        ninePatchHeight = height;
    }

    public RectF getNinePatchRect() {
        return new RectF(ninePatchRect);
    }

    public float getNinePatchWidth() {
        return ninePatchWidth;
    }

    public float getNinePatchHeight() {
        return ninePatchHeight;
    }

    /**
     * Adds a picture shown from the given time, in seconds from the caption's start.
     */
    public void addMediaFilePath(float time, String path) {
        // Frames are appended in call order and are not sorted by time.
        frames.add(new FrameInfo(MiscUtils.s2ms(time), path));
    }

    public List<FrameInfo> getFrames() {
        return frames;
    }

    public void setTimeList(ArrayList<TimeArray> timeList) {
        // The list is copied so that later changes by the caller do not reach it; null becomes an
        // empty list.
        this.timeList = timeList == null ? new ArrayList<TimeArray>() : new ArrayList<>(timeList);
    }

    public List<TimeArray> getTimeList() {
        return timeList;
    }

    /**
     * A picture caption has no sound of its own.
     */
    public List<AudioObject> getBindInternalAudioList() {
        return null;
    }

    @Override
    public VisualM getInsertAtImp() {
        List<SEO> list = getBindInternalObject();
        // The first SEO of the bound list is the insertion anchor; the result is null when nothing
        // is bound or the list is empty.
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * Moves the picture into the draft folder and returns a copy with the new path; this object
     * keeps the old one. Null when the folder does not exist. A caption without a path, or one
     * already in the folder, gives a plain copy.
     */
    public CaptionLiteObject moveToDraft(String draftPath) {
        // The folder is checked first, so nothing moves when the folder is missing.
        if (!FileUtils.isExist(draftPath)) {
            return null;
        }
        CaptionLiteObject copy = copy();
        // contains is a substring test on the path, so any path that includes the folder path
        // counts as already in place.
        if (!TextUtils.isEmpty(mPath) && !mPath.contains(draftPath)) {
            File src = new File(mPath);
            File dst = new File(draftPath, src.getName());
            // renameTo can fail, for example between file systems. In that case the copy keeps the
            // old path and no error is raised.
            if (src.renameTo(dst)) {
                copy.mPath = dst.getAbsolutePath();
            }
        }
        return copy;
    }

    protected CaptionLiteObject(Parcel in) {
        // Each read must mirror writeToParcel field by field; a new field needs the same position
        // in both methods.
        mPath = in.readString();
        bytes = in.createByteArray();
        width = in.readInt();
        height = in.readInt();
        showRectF.set((RectF) in.readParcelable(RectF.class.getClassLoader()));
        showPoints = in.createTypedArray(PointF.CREATOR);
        angle = in.readInt();
        alpha = in.readFloat();
        timelineStart = in.readFloat();
        timelineEnd = in.readFloat();
        fadeInTime = in.readFloat();
        fadeOutTime = in.readFloat();
        // Depends on the order of the FlipType constants; reordering the enum changes how existing
        // parcels are read.
        flipType = FlipType.values()[in.readInt()];
        appliedByMask = in.readByte() != 0;
        captionAnimation = in.readParcelable(CaptionAnimation.class.getClassLoader());
        animationList = in.createTypedArrayList(AnimationObject.CREATOR);
        // Reads into the existing final map instead of replacing it.
        in.readMap(animations, getClass().getClassLoader());
        ninePatchRect.set((RectF) in.readParcelable(RectF.class.getClassLoader()));
        ninePatchWidth = in.readFloat();
        ninePatchHeight = in.readFloat();
        // Replaces the lists created at declaration with the lists read from the parcel.
        frames = in.createTypedArrayList(FrameInfo.CREATOR);
        timeList = in.createTypedArrayList(TimeArray.CREATOR);
    }

    /**
     * The order is the contract with the Parcel constructor. Filters and the binding are not
     * written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPath);
        dest.writeByteArray(bytes);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeParcelable(showRectF, flags);
        dest.writeTypedArray(showPoints, flags);
        dest.writeInt(angle);
        dest.writeFloat(alpha);
        dest.writeFloat(timelineStart);
        dest.writeFloat(timelineEnd);
        dest.writeFloat(fadeInTime);
        dest.writeFloat(fadeOutTime);
        dest.writeInt(flipType.ordinal());
        dest.writeByte((byte) (appliedByMask ? 1 : 0));
        dest.writeParcelable(captionAnimation, flags);
        // A null animationList is written as a null marker and read back as null.
        dest.writeTypedList(animationList);
        // Parcel.writeMap writes each key and value through writeValue, so SimpleAnimation must be
        // a type writeValue can handle.
        dest.writeMap(animations);
        dest.writeParcelable(ninePatchRect, flags);
        dest.writeFloat(ninePatchWidth);
        dest.writeFloat(ninePatchHeight);
        dest.writeTypedList(frames);
        dest.writeTypedList(timeList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CaptionLiteObject> CREATOR = new Creator<CaptionLiteObject>() {
        @Override
        public CaptionLiteObject createFromParcel(Parcel in) {
            return new CaptionLiteObject(in);
        }

        @Override
        public CaptionLiteObject[] newArray(int size) {
            return new CaptionLiteObject[size];
        }
    };

    @Override
    public String toString() {
        return "CaptionLiteObject{path='" + mPath + "', " + width + "x" + height + ", show=" + showRectF
                + ", timeline=" + timelineStart + "-" + timelineEnd + '}';
    }
}
