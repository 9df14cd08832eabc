/*
 * Describes how a caption animates in and out. Each direction has its own type, with fade times,
 * expand flags, push start and end points, and zoom factors. Most of the move, zoom, expand and
 * type setters write the same inDuration and outDuration fields, so the last one called sets the
 * duration for that direction. Copies are made by writing to a Parcel and reading it back. The
 * parcel starts with a tag and a version, which lets readFromParcel accept this layout, tagged
 * data from earlier versions, and untagged data.
 */
package com.alvaza.models.caption;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.annotation.Keep;

/**
 * 动画类型
 */
@Keep
public final class CaptionAnimation implements Parcelable {

    /**
     * Version 2 adds the two expand flags ahead of the out type. Version 1 and above carry the out
     * type.
     */
    private static final int VER = 2;
    /**
     * Written first so readFromParcel can tell tagged data from untagged data.
     */
    private static final String VER_TAG = "191226CaptionAnimationObj";
    public static final Creator<CaptionAnimation> CREATOR = new Creator<CaptionAnimation>() {
        @Override
        public CaptionAnimation createFromParcel(Parcel in) {
            return new CaptionAnimation(in);
        }

        @Override
        public CaptionAnimation[] newArray(int size) {
            return new CaptionAnimation[size];
        }
    };
    @Deprecated
    private transient boolean isFade = true;
    private float mFadeIn = 0;
    private float mFadeOut = 0;
    /**
     * 是否播放 字幕扩大
     */
    private boolean bExpandIn = false;
    private boolean bExpandOut = false;
    /**
     * The out type is initialized from the in type, so both start as FADE.
     */
    private CaptionAnimationType mAnimationType = CaptionAnimationType.MO_ANIMATION_TYPE_FADE;
    private CaptionAnimationType mAnimationTypeOut = mAnimationType;

    /**
     * 推 起始坐标
     */
    private PointF mPushStartPointF;
    /**
     * 推 结束坐标
     */
    private PointF mPushEndPointF;
    /**
     * 放大效果
     */
    private float zoomIn = 1;
    /**
     * Both durations default to 0.001 and are shared by all animation kinds.
     */
    private float inDuration = 0.001f;
    private float outDuration = 0.001f;
    private float zoomOut = 1;

    /**
     * Tagged layout: tag, version, the two expand bytes if the version is 2 or more, the out type
     * if it is 1 or more, then the common block. The common block is fade flag, fade times, in
     * type, two points, zoom in, durations and zoom out.
     */
    private void readFromParcel(Parcel in) {
        int mMark = in.dataPosition();
        // versions below 1 carry no separate out type; it follows the in type
        boolean outFromIn = false;
        if (VER_TAG.equals(in.readString())) {
            final int ver = in.readInt();
            if (ver >= 2) {
                bExpandIn = in.readByte() != 0;
                bExpandOut = in.readByte() != 0;
            }
            if (ver < 1) {
                outFromIn = true;
            } else {
                int value = in.readInt();
                // -1 stands for null. Other values index CaptionAnimationType.values(), so
                // reordering the enum changes the meaning of stored data.
                mAnimationTypeOut = value == -1 ? null : CaptionAnimationType.values()[value];
            }
        } else {
            // For untagged data the position is rewound and the out type keeps its current value.
            // That value is FADE on an object built through the Parcel constructor or copy.
            in.setDataPosition(mMark);
        }
        this.isFade = in.readByte() != 0;
        this.mFadeIn = in.readFloat();
        this.mFadeOut = in.readFloat();
        int value = in.readInt();
        mAnimationType = value == -1 ? null : CaptionAnimationType.values()[value];
        if (outFromIn) {
            mAnimationTypeOut = mAnimationType;
        }
        // Either point can be null. It is written and read back as null, meaning no custom push
        // point.
        this.mPushStartPointF = in.readParcelable(PointF.class.getClassLoader());
        this.mPushEndPointF = in.readParcelable(PointF.class.getClassLoader());

        this.zoomIn = in.readFloat();
        this.inDuration = in.readFloat();
        this.outDuration = in.readFloat();
        this.zoomOut = in.readFloat();
    }

    /**
     * Used only by copy. The defaults set here are then overwritten by readFromParcel.
     */
    private CaptionAnimation() {

    }

    public CaptionAnimation copy() {
        final CaptionAnimation obj = new CaptionAnimation();
        Parcel p = Parcel.obtain();
        writeToParcel(p, 0);
        p.setDataPosition(0);
        obj.readFromParcel(p);
        p.recycle();
        return obj;
    }

    public CaptionAnimationType getAnimationType() {
        return mAnimationType;
    }

    public CaptionAnimationType getAnimationTypeOut() {
        return mAnimationTypeOut;
    }

    public float getFadeIn() {
        return mFadeIn;
    }

    public float getFadeOut() {
        return mFadeOut;
    }

    public float getInDuration() {
        return inDuration;
    }

    public float getOutDuration() {
        return outDuration;
    }

    /**
     * 推 结束坐标
     */
    public PointF getPushEndPointF() {
        return mPushEndPointF;
    }

    /**
     * 推 起始坐标
     */
    public PointF getPushStartPointF() {
        return mPushStartPointF;
    }

    /**
     * 放大效果
     */
    public float getZoomIn() {
        return zoomIn;
    }

    public float getZoomOut() {
        return zoomOut;
    }

    public boolean isExpandIn() {
        return bExpandIn;
    }

    public boolean isExpandOut() {
        return bExpandOut;
    }

    /**
     * IN、OUT动画一致 {@link #CaptionAnimation(CaptionAnimationType)}
     *
     * @param animationType 动画类型
     */
    public void setAnimationType(CaptionAnimationType animationType) {
        // Gives both directions the same type. Each keeps its current duration, or gets 0 if the
        // type is null.
        setAnimationTypeIn(animationType);
        setAnimationTypeOut(animationType);
    }

    public void setAnimationTypeIn(CaptionAnimationType animationType) {
        setAnimationTypeIn(animationType, inDuration);
    }

    public void setAnimationTypeOut(CaptionAnimationType animationType) {
        setAnimationTypeOut(animationType, outDuration);
    }

    /**
     * 扩张
     *
     * @param inDuration  进入持续时间
     * @param outDuration 退出持续时间
     */
    public void setExpand(float inDuration, float outDuration) {
        setExpandIn(inDuration, true);
        setExpandOut(outDuration, true);
    }

    /**
     * Negative durations are clamped to 0, for example -1 becomes 0. The animation type is not
     * changed.
     */
    public void setExpandIn(float inDuration, boolean bExpandIn) {
        this.inDuration = Math.max(0, inDuration);
        this.bExpandIn = bExpandIn;
    }

    public void setExpandOut(float outDuration, boolean bExpandOut) {
        this.outDuration = Math.max(0, outDuration);
        this.bExpandOut = bExpandOut;
    }

    /**
     * 淡入
     */
    public void setFadeIn(float fade) {
        // The fade setters only store times and do not change the animation type or the durations.
        this.mFadeIn = fade;
    }

    /**
     * 淡入淡出
     *
     * @param fadeIn  淡入
     * @param fadeOut 淡出
     */
    public void setFadeInOut(boolean isFade, float fadeIn, float fadeOut) {
        this.mFadeIn = fadeIn;
        this.mFadeOut = fadeOut;
    }

    /**
     * 淡出
     */
    public void setFadeOut(float fade) {
        this.mFadeOut = fade;
    }

    /**
     * 推动 自定义
     *
     * @param inStartPoint 起始坐标
     * @param inDuration 持续时间
     * @param outEndPoint 结束坐标
     * @param outDuration 持续时间
     */
    public void setMove(PointF inStartPoint, float inDuration, PointF outEndPoint, float outDuration) {
        setMoveIn(inStartPoint, inDuration);
        setMoveOut(outEndPoint, outDuration);
    }

    /**
     * @param startPoint 起始坐标，null 不修改
     * @param duration   持续时间
     */
    public void setMoveIn(PointF startPoint, float duration) {
        // A null point keeps the previous one. A non-null point is copied, so later changes to the
        // caller's PointF do not affect this object.
        if (startPoint != null) {
            mPushStartPointF = new PointF(startPoint.x, startPoint.y);
        }
        // The duration is stored as given, without the clamp used by setExpandIn.
        this.inDuration = duration;
    }

    public void setMoveOut(PointF endPoint, float duration) {
        if (endPoint != null) {
            mPushEndPointF = new PointF(endPoint.x, endPoint.y);
        }
        this.outDuration = duration;
    }

    /**
     * @param in  放大 0.01～3
     * @param dur 动画持续时间
     * @param out 放大 0.01～3
     * @param d   动画持续时间
     */
    public void setZoom(float in, float dur, float out, float d) {
        setZoomIn(in, dur);
        setZoomOut(out, d);
    }

    public void setZoomIn(float inZoom, float inDuration) {
        // The factor is clamped to 0.01..3. For example, 5 becomes 3 and 0 becomes 0.01.
        this.zoomIn = Math.min(3, Math.max(0.01f, inZoom));
        this.inDuration = inDuration;
    }

    public void setZoomOut(float scaleOut, float d) {
        this.zoomOut = Math.min(3, Math.max(0.01f, scaleOut));
        this.outDuration = d;
    }

    @Override
    public String toString() {
        return "CaptionAnimation{" +
                "isFade=" + isFade +
                ", mFadeIn=" + mFadeIn +
                ", mFadeOut=" + mFadeOut +
                ", bExpandIn=" + bExpandIn +
                ", bExpandOut=" + bExpandOut +
                ", mAnimationType=" + mAnimationType +
                ", mAnimationTypeOut=" + mAnimationTypeOut +
                ", mPushStartPointF=" + mPushStartPointF +
                ", mPushEndPointF=" + mPushEndPointF +
                ", zoomIn=" + zoomIn +
                ", inDuration=" + inDuration +
                ", outDuration=" + outDuration +
                ", zoomOut=" + zoomOut +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel: tag, VER, expand bytes, out type, then the
        // common block in its fixed order.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);

        dest.writeByte(this.bExpandIn ? (byte) 1 : (byte) 0);
        dest.writeByte(this.bExpandOut ? (byte) 1 : (byte) 0);

        // A null out type is written as -1. The reader turns it back into null.
        dest.writeInt(this.mAnimationTypeOut == null ? -1 : this.mAnimationTypeOut.ordinal());

        dest.writeByte(this.isFade ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.mFadeIn);
        dest.writeFloat(this.mFadeOut);
        dest.writeInt(this.mAnimationType == null ? -1 : this.mAnimationType.ordinal());
        dest.writeParcelable(this.mPushStartPointF, flags);
        dest.writeParcelable(this.mPushEndPointF, flags);

        dest.writeFloat(this.zoomIn);
        dest.writeFloat(this.inDuration);
        dest.writeFloat(this.outDuration);
        dest.writeFloat(this.zoomOut);
    }

    /**
     * 动画类型
     *
     * @param animationType 动画类型，详见{@link CaptionAnimationType} (动画类型)
     * @param duration      动画持续时间
     */
    public void setAnimationTypeIn(CaptionAnimationType animationType, float duration) {
        // A null type means no in animation, so the in duration is set to 0 and the given duration
        // is ignored.
        mAnimationType = animationType;
        if (mAnimationType == null) {
            this.inDuration = 0;
        } else {
            this.inDuration = duration;
        }
    }

    /**
     * @param animationType 动画类型
     * @param d             动画持续时间
     */
    public void setAnimationTypeOut(CaptionAnimationType animationType, float d) {
        // Works like the in version: a null type sets outDuration to 0.
        mAnimationTypeOut = animationType;
        if (mAnimationTypeOut == null) {
            outDuration = 0;
        } else {
            outDuration = d;
        }
    }

    /**
     * 动画类型
     *
     * @param animationType 动画类型，详见{@link CaptionAnimationType} (动画类型)
     */
    public CaptionAnimation(CaptionAnimationType animationType) {
        // Both directions get animationType. The durations stay at 0.001, or become 0 when the
        // type is null.
        setAnimationType(animationType);
    }

    /**
     * A null source leaves every field at its default. Otherwise all fields, including the points,
     * are rebuilt from the parcel.
     */
    public CaptionAnimation(CaptionAnimation copy) {
        if (copy != null) {
            Parcel p = Parcel.obtain();
            copy.writeToParcel(p, 0);
            p.setDataPosition(0);
            readFromParcel(p);
            p.recycle();
        }
    }

    protected CaptionAnimation(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Stored by ordinal in the parcel, so existing entries must keep their order.
     */
    public enum CaptionAnimationType {
        /**
         * 移动
         */
        MO_ANIMATION_TYPE_MOVE,
        /**
         * 放大缩小
         */
        MO_ANIMATION_TYPE_ZOOM,
        /**
         * 扩展
         */
        MO_ANIMATION_TYPE_EXPAND,
        /**
         * 淡入、淡出
         */
        MO_ANIMATION_TYPE_FADE,
    }
}
