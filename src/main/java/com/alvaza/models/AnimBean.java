/*
 * Describes one filter or transition placed on a timeline: a filter id, an optional duration,
 * start and end times in seconds, a list of script parameters, and opaque tag and data objects.
 * build turns it into VisualM.FilterParams for rendering, diverting parameters flagged by isKok
 * into a shadow style handed to a LabelObject. The Parcelable form starts with a marker string and
 * version so the Parcel constructor can also read an older layout holding only the two times, and
 * copy reuses that round trip.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.utils.MiscUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Transition/filter of layers on the timeline.
 */
public class AnimBean implements Parcelable {
    public static final int Unknown = -1;
    /**
     * Starts as Unknown (-1), but the public constructor always overwrites it.
     */
    private int mFilterId = Unknown;
    /**
     * Zero means no explicit duration: build then leaves the FilterParams duration unset and
     * isAdjust ignores it.
     */
    private float mDuration = 0; //sec
    private float mStartTime = 0;
    /**
     * The default range runs from 0 to 3 seconds.
     */
    private float mEndTime = 3.00f;
    private ArrayList<ScriptParam> mUniformParamList = new ArrayList<>();
    private Object tag;
    /**
     * Kept only in memory; writeToParcel does not write it, so copy and parcelled instances lose
     * it.
     */
    private Object data;

    /**
     * Constructor with filter id.
     *
     * @param filterId
     */
    public AnimBean(int filterId) {
        setFilterId(filterId);
    }

    /**
     * Get data which be set by {@link #setData}.
     *
     * @return
     */
    public Object getData() {
        return data;
    }

    /**
     * Set some data to timeline filter.
     *
     * @param data
     */
    public void setData(Object data) {
        this.data = data;
    }

    /**
     * {@link VisualM.FilterParams} Build filter, manual call is not necessary.
     *
     * @param visualM
     * @param hasOffset
     * @return
     */
    public VisualM.FilterParams build(LabelObject visualM, boolean hasOffset, boolean paddingExists) {
        VisualM.FilterParams filterParams = new VisualM.FilterParams();
        filterParams.index = getFilterId();
        // Seconds become whole milliseconds by truncation, for example 2.25 gives 2250.
        if (mDuration > 0) {
            filterParams.setDuration((int) (mDuration * 1000));
        }
        filterParams.setTimeRange(MiscUtils.s2ms(getStartTime()), MiscUtils.s2ms(getEndTime()));
        // setMaskBit16 is set for any non-empty list, even when every entry goes to the shadow
        // branch below.
        if (null != mUniformParamList && !mUniformParamList.isEmpty()) {
            filterParams.setMaskBit16(true);
            for (ScriptParam scriptParam : mUniformParamList) {
                // Entries flagged isKok never reach filterParams; each builds a shadow style from
                // its three colors and passes it to visualM.setAnimation.
                if(scriptParam.isKok()) {
                    LabelObject.ShadowStyle shadow = new LabelObject.ShadowStyle(scriptParam.getKtvColor(), scriptParam.getKtvOutlineColor(), scriptParam.getKtvShadowColor());
                    shadow.setEnabled(true);
                    // The horizontal offset comes from the label only when hasOffset is set,
                    // otherwise it is a fixed 0.1.
                    shadow.setOffset(scriptParam.getKtvOutlineColor(), hasOffset ? visualM.getShadowX() : 0.1f);
                    // Without padding the blur values are fixed constants; with padding they are
                    // read from the label's right, top and left padding.
                    if (!paddingExists) {
                        shadow.setColorAndBlur(scriptParam.getKtvShadowColor(), 0.1f, 0.1f, 0.0f);
                    } else {
                        shadow.setColorAndBlur(scriptParam.getKtvShadowColor(), visualM.getPaddingRight(), visualM.getPaddingTop(), visualM.getPaddingLeft());
                    }
                    visualM.setAnimation(shadow);
                } else {
                    scriptParam.build(filterParams);
                }
            }
        }
        return filterParams;
    }

    /**
     * Deep copy through a Parcel: write, rewind to 0, read back, so the param list is rebuilt
     * through ScriptParam.CREATOR and the tag survives only if it is Parcelable or Serializable.
     */
    public AnimBean copy() {
        Parcel parcel=Parcel.obtain();
        writeToParcel(parcel,0);
        parcel.setDataPosition(0);
        AnimBean animBean=new AnimBean(parcel);
        parcel.recycle();
        return animBean;
    }

    /**
     * Get normalized uniform param list.
     *
     * @return
     */
    public ArrayList<ScriptParam> getParamList() {
        return mUniformParamList;
    }

    /**
     * Set normalized uniform params list.
     *
     * @param uniformParamList
     */

    public void setParamList(ArrayList<ScriptParam> uniformParamList) {
        // Stores the caller's list by reference, so later changes to that list show through here.
        this.mUniformParamList = uniformParamList;
    }

    /**
     * Get filter id.
     *
     * @return
     */
    public int getFilterId() {
        return mFilterId;
    }

    /**
     * Set filter id.
     *
     * @param mFilterId
     */
    public void setFilterId(int mFilterId) {
        this.mFilterId = mFilterId;
    }

    /**
     * Gets user custom data. Use to store some information.
     *
     * @return
     */
    public Object getTag() {
        return tag;
    }

    /**
     * Sets user custom data. Use to store some information.
     *
     * @param tag
     */

    public void setTag(Object tag) {
        this.tag = tag;
    }


    /**
     * Set {@link #setTimelineRange}.
     *
     * @param startTime
     * @param endTime
     * @return
     */
    @Deprecated
    public AnimBean setTimeRange(float startTime, float endTime) {
        return setTimelineRange(startTime, endTime);
    }

    /**
     * Override start/end time, independent to trim start value.(units: second)
     *
     * @param startTime
     * @param endTime
     * @return
     */
    public AnimBean setTimelineRange(float startTime, float endTime) {
        this.mStartTime = startTime;
        this.mEndTime = endTime;
        return this;
    }

    /**
     * Filter duration.(units:second)
     *
     * @return
     */
    public float getDuration() {
        return mDuration;
    }

    /**
     * Set Filter duration. Default:0.
     *
     * @param duration
     */
    public void setDuration(float duration) {
        this.mDuration = duration;
    }

    /**
     * Get value {@link #setTimelineRange}
     *
     * @return
     */
    public float getStartTime() {
        return mStartTime;
    }

    /**
     * Get value {@link #setTimelineRange}
     *
     * @return
     */
    public float getEndTime() {
        return mEndTime;
    }

    /**
     * Add start/end time.
     *
     * @param time seconds
     */
    public void offset(float time) {
        // Shifts both ends but clamps only the start at 0: start 1, end 4 and offset -2 give 0 and
        // 2, so the range shrinks.
        mStartTime += time;
        mEndTime += time;
        mStartTime = Math.max(0, mStartTime);
    }

    /**
     * Whether this animation is adjusted.
     *
     * @return
     */
    public boolean isAdjust() {
        // True when params exist or a positive duration was set; the time range alone never
        // counts.
        return (mUniformParamList != null && mUniformParamList.size() > 0) || mDuration > 0;
    }

    @Override
    public String toString() {
        return "AnimBean{" +
                "mFilterId=" + mFilterId +
                ", mDuration=" + mDuration +
                ", mStartTime=" + mStartTime +
                ", mEndTime=" + mEndTime +
                ", mUniformParamList=" + mUniformParamList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout is marker string, version 1, params, duration, filter id, tag type code (-200
        // Parcelable, -201 Serializable, -202 none) with the tag, then start and end time; the
        // Parcel constructor depends on this exact order.
        dest.writeString("240717AnimBean");
        dest.writeInt(1);
        dest.writeTypedList(mUniformParamList);
        dest.writeFloat(mDuration);
        dest.writeInt(mFilterId);
        if (tag instanceof Parcelable) {
            dest.writeInt(-200);
            dest.writeParcelable((Parcelable) this.tag, flags);
        } else if (tag instanceof Serializable) {
            dest.writeInt(-201);
            dest.writeSerializable((Serializable) this.tag);
        } else {
            dest.writeInt(-202);
        }
        dest.writeFloat(mStartTime);
        dest.writeFloat(mEndTime);
    }

    protected AnimBean(Parcel in) {
        // The position is saved so a parcel without the marker can be rewound and read as the
        // older layout of start and end time only; filter id then stays Unknown, the list empty
        // and the duration 0.
        int position = in.dataPosition();
        String header = in.readString();
        if ("240717AnimBean".equals(header)) {
            int ver = in.readInt();
            // A version below 1 skips params and duration but still reads filter id and tag.
            if (ver >= 1) {
                this.mUniformParamList = in.createTypedArrayList(ScriptParam.CREATOR);
                this.mDuration = in.readFloat();
            }
            this.mFilterId = in.readInt();
            int tagType = in.readInt();
            if (tagType == -200) {
                this.tag = in.readParcelable(getClass().getClassLoader());
            } else if (tagType == -201) {
                this.tag = in.readSerializable();
            } else {
                this.tag = null;
            }
        } else {
            in.setDataPosition(position);
        }

        // Both layouts end with start and end time, so these two reads are shared.
        this.mStartTime = in.readFloat();
        this.mEndTime = in.readFloat();
    }

    public static final Creator<AnimBean> CREATOR = new Creator<AnimBean>() {
        @Override
        public AnimBean createFromParcel(Parcel source) {
            return new AnimBean(source);
        }

        @Override
        public AnimBean[] newArray(int size) {
            return new AnimBean[size];
        }
    };
}
