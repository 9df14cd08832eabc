/*
 * Describes a transition between clips: a type, an optional gray-alpha image path, a filter id, a
 * duration that defaults to 1.0, a reverse flag, an error flag, a user tag and a map of named
 * parameters. Most setters return this for chaining. Parceling writes a labelled header, the
 * filter id, and the tag with a marker for how it was stored, then the title, type ordinal, path
 * and duration. The reader accepts records with or without the header. The parameter map and the
 * reverse and error flags are not parceled, so they come back at their defaults.
 */
package com.alvaza.models;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.annotation.Keep;

import java.io.Serializable;
import java.util.HashMap;

/**
 * [转场类]
 */
@Keep
public final class Transition implements Parcelable {

    /**
     * 无
     */
    public static final int Unknown = -1;
    /**
     * Written first so the reader can tell labelled records from ones that start directly with the
     * title.
     */
    private static final String VER_TAG = "190220Transition";
    /**
     * Markers written before the tag, saying whether it follows as a Parcelable, as a
     * Serializable, or not at all.
     */
    private static final int TAG_PARCEL = -200;
    private static final int TAG_SERIALIZABLE = -201;
    private static final int TAG_OTHER = -202;
    /**
     * Written after the label; the reader reads it and discards it.
     */
    private static final int VER = 1;

    private String mTitle;
    private TransitionType mType;
    private String mGrayAlphaPath;
    private float mDuration = 1.0f;
    private int nFilterId = Unknown;
    private Object mTag;

    private boolean mIsError = false;

    private boolean mReverse = false;

    /**
     * Values are stored by reference, so a Rect or Point changed after put also changes here.
     */
    private HashMap<String, Object> param = new HashMap<>();

    private Transition() {

    }

    /**
     * 创建转场
     *
     * @param type 转场类型
     */
    public Transition(final TransitionType type) {
        mType = type;
    }

    /**
     * 创建转场
     *
     * @param type
     *            转场类型
     * @param grayAlphaPath
     *            灰度图路径
     */
    public Transition(final TransitionType type, final String grayAlphaPath) {
        mType = type;
        mGrayAlphaPath = grayAlphaPath;
    }

    /**
     * 创建转场
     *
     * @param filterId 通过编号来设置转场
     */
    public Transition(final int filterId) {
        // Choosing by id always sets the custom-filter type. A later setType can replace that type
        // without clearing the id.
        this.nFilterId = filterId;
        mType = TransitionType.TRANSITION_CUSTOM_FILTER_ID;
    }

    /**
     * 复制该对象
     *
     * @return
     */
    public Transition copy() {
        // The parameter map and the error flag are not carried over, so the copy starts with an
        // empty map. The tag is shared, not cloned.
        Transition nTransition = new Transition(mType);
        nTransition.setTitle(mTitle);
        nTransition.setGrayAlphaPath(mGrayAlphaPath);
        nTransition.setFilterId(nFilterId);
        nTransition.setDuration(mDuration);
        nTransition.setTag(mTag);
        nTransition.setType(mType);
        nTransition.setReverse(isReverse());
        return nTransition;
    }

    /**
     * 获取时长
     *
     * @return
     */
    public float getDuration() {
        return mDuration;
    }

    /**
     * 取动画类型
     *
     * @return
     */
    public int getFilterId() {
        return nFilterId;
    }

    /**
     * 获取灰度图路径
     *
     * @return
     */
    public String getGrayAlphaPath() {
        return mGrayAlphaPath;
    }

    /**
     * 获取参数列表
     *
     * @return HashMap
     */
    public final HashMap<String, Object> getParameter() {
        return param;
    }

    /**
     * 取用户对象
     *
     * @return
     */
    public Object getTag() {
        return mTag;
    }

    /**
     * 获取转场名称
     *
     * @return
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * 获取类型 {@link #setType(TransitionType)}
     *
     *
     * @return 类型
     */
    public TransitionType getType() {
        return mType;
    }

    public boolean isIsError() {
        return mIsError;
    }

    public boolean isReverse() {
        return mReverse;
    }

    /**
     * 放int类参数
     *
     * @param key
     * @param i
     */
    public Transition put(String key, int i) {
        // Autoboxed to Integer. A key that is already present is overwritten, whatever the type of
        // its earlier value.
        param.put(key, i);
        return this;
    }

    public void remove(String key) {
        // Null or empty keys are ignored.
        if (!TextUtils.isEmpty(key)) {
            param.remove(key);
        }
    }

    /**
     * 设置时长
     *
     * @param duration
     *            转场时长
     * @return 返回本身
     */
    public Transition setDuration(final float duration) {
        mDuration = duration;
        return this;
    }

    /**
     * 设置动画类型
     *
     * @param type
     */
    public void setFilterId(final int type) {
        this.nFilterId = type;
    }

    /**
     * 设置灰度图路径
     *
     * @param grayAlphaPath
     */
    public Transition setGrayAlphaPath(final String grayAlphaPath) {
        mGrayAlphaPath = grayAlphaPath;
        return this;
    }

    public void setIsError(boolean mIsError) {
        this.mIsError = mIsError;
    }

    /**
     * 设置 转场 反转
     *
     * @param reverse
     */
    public Transition setReverse(boolean reverse) {
        mReverse = reverse;
        return this;
    }

    /**
     * 设置用户对象
     *
     * @param tag
     *            用户对象
     */
    public void setTag(Object tag) {
        mTag = tag;
    }

    /**
     * 设置转场名称
     *
     * @param title
     * @return 本身
     */
    public Transition setTitle(final String title) {
        mTitle = title;
        return this;
    }

    /**
     * 设置类型
     *
     * @param type
     * @return 返回本身
     */
    public Transition setType(final TransitionType type) {
        mType = type;
        return this;
    }

    @Override
    public String toString() {
        return "Transition{" +
                "mTitle='" + mTitle + '\'' +
                ", mType=" + mType +
                ", mGrayAlphaPath='" + mGrayAlphaPath + '\'' +
                ", mDuration=" + mDuration +
                ", nFilterId=" + nFilterId +
                ", mTag=" + mTag +
                ", param=" + param +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeInt(nFilterId);

        // Parcelable is checked first, so a tag that is both Parcelable and Serializable goes
        // through writeParcelable. Any other tag, including null, is not written and reads back as
        // null.
        if (mTag instanceof Parcelable) {
            dest.writeInt(TAG_PARCEL);
            dest.writeParcelable((Parcelable) mTag, flags);
        } else if (mTag instanceof Serializable) {
            dest.writeInt(TAG_SERIALIZABLE);
            dest.writeSerializable((Serializable) mTag);
        } else {
            dest.writeInt(TAG_OTHER);
        }
        dest.writeString(mTitle);
        // A null type is stored as -1. Storing the ordinal ties saved data to the declaration
        // order of TransitionType, so reordering its constants changes what old data means.
        dest.writeInt(mType == null ? -1 : mType.ordinal());
        dest.writeString(mGrayAlphaPath);
        dest.writeFloat(mDuration);
    }

    /**
     * 放float类参数
     *
     * @param key
     * @param f
     * @return
     */
    public Transition put(String key, float f) {
        param.put(key, f);
        return this;
    }

    /**
     * 放 Rect 类参数
     *
     * @param key
     * @param p
     * @return
     */
    public Transition put(String key, Rect p) {
        param.put(key, p);
        return this;
    }

    /**
     * 放 RectF 类参数
     *
     * @param key
     * @param p
     * @return
     */
    public Transition put(String key, RectF p) {
        param.put(key, p);
        return this;
    }

    /**
     * 放 Point  类参数
     *
     * @param key
     * @param p
     * @return
     */
    public Transition put(String key, Point p) {
        param.put(key, p);
        return this;
    }

    /**
     * 放 PointF 类参数
     *
     * @param key
     * @param p
     * @return
     */
    public Transition put(String key, PointF p) {
        param.put(key, p);
        return this;
    }

    /**
     * Reads fields in the same order writeToParcel writes them.
     */
    protected Transition(Parcel in) {
        final int start = in.dataPosition();
        String ver = in.readString();
        if (VER_TAG.equals(ver)) {
            // The version number, read only to skip past it.
            in.readInt();
            nFilterId = in.readInt();

            final int tag = in.readInt();
            if (tag == TAG_PARCEL) {
                // Uses Transition's class loader to resolve the tag's class.
                mTag = in.readParcelable(Transition.class.getClassLoader());
            } else if (tag == TAG_SERIALIZABLE) {
                mTag = in.readSerializable();
            } else {
                mTag = null;
            }
        } else {
            // Without the label, rewind and read from the title onward; nFilterId stays Unknown
            // and mTag stays null.
            in.setDataPosition(start);
        }
        mTitle = in.readString();
        int v = in.readInt();
        // An ordinal outside the range of TransitionType.values() throws
        // ArrayIndexOutOfBoundsException.
        mType = v == -1 ? null : TransitionType.values()[v];
        mGrayAlphaPath = in.readString();
        mDuration = in.readFloat();
    }


    public static final Creator<Transition> CREATOR = new Creator<Transition>() {
        @Override
        public Transition createFromParcel(Parcel in) {
            return new Transition(in);
        }

        @Override
        public Transition[] newArray(int size) {
            return new Transition[size];
        }
    };
}
