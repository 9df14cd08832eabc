/*
 * Groups the animation objects of one media item with its timeline span from lineFrom to lineTo,
 * trim start and end values, and an audio mute flag. It travels as a Parcelable, and copy builds a
 * new group whose new list holds the same AnimationObject references.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Classes for {@link MediaObject} group action animation.
 */
public class AnimationGroup implements Parcelable {

    /**
     * Timeline start and end; both stay zero when only the list constructor is used.
     */
    private float lineFrom = 0;
    private float lineTo = 0;
    /**
     * Trim values default to zero; only the five-argument constructor sets them.
     */
    private float trimStart = 0f;
    private float trimEnd = 0f;
    private boolean audioMute = false;
    private List<AnimationObject> animationObjectList;

    public AnimationGroup(final float tFrom, final float tTo, final float tStart, final float tEnd,
                          final List<AnimationObject> animationObjectList) {
        lineFrom = tFrom;
        lineTo = tTo;
        trimStart = tStart;
        trimEnd = tEnd;
        // The list is kept by reference, not copied.
        this.animationObjectList = animationObjectList;
    }

    public AnimationGroup(final float tFrom, final float tTo, final List<AnimationObject> animationObjectList) {
        lineFrom = tFrom;
        lineTo = tTo;
        this.animationObjectList = animationObjectList;
    }

    public AnimationGroup(List<AnimationObject> animationObjectList) {

        this.animationObjectList = animationObjectList;
    }

    /**
     * Copy {@link AnimationGroup}
     *
     * @return
     */
    public AnimationGroup copy() {
        List<AnimationObject> copyList = new ArrayList<>();
        // A null or empty source gives an empty new list rather than null, so the copy is invalid
        // in both cases.
        if (isValid()) {
            // Shallow: the new list shares the same AnimationObject instances.
            copyList.addAll(animationObjectList);
        }
        AnimationGroup preview = new AnimationGroup(getLineFrom(), getLineTo(), getTrimStart(), getTrimEnd(), copyList);
        preview.setAudioMute(audioMute);
        return preview;
    }

    /**
     * Get trim offset(relative value).
     *
     * @return
     */
    public float getTrimStart() {
        return trimStart;
    }

    /**
     * Get trim duration(relative value).
     *
     * @return
     */
    public float getTrimEnd() {
        return trimEnd;
    }


    public boolean isValid() {
        // Null and empty lists both count as invalid.
        return (animationObjectList != null && animationObjectList.size() > 0);
    }

    public List<AnimationObject> getAnimationObjectList() {
        return animationObjectList;
    }

    public float getLineFrom() {
        return lineFrom;
    }

    public float getLineTo() {
        return lineTo;
    }

    public float getLineDuration() {
        // The difference is rounded half-up to 3 decimals, for example 1.2 to 3.4567 gives 2.257;
        // the float is widened to double and taken at its exact binary value, so near-halfway
        // cases may round either way.
        BigDecimal bigDecimal = new BigDecimal(lineTo - lineFrom);
        return bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Set audio mute or not.
     *
     * @param audioMute
     */
    public void setAudioMute(boolean audioMute) {
        this.audioMute = audioMute;
    }

    /**
     * Get audio mute or not.
     *
     * @return
     */
    public boolean isAudioMute() {
        return audioMute;
    }

    @Override
    public String toString() {
        return "AnimationGroup{" +
                "lineFrom=" + lineFrom +
                ", lineTo=" + lineTo +
                ", trimStart=" + trimStart +
                ", trimEnd=" + trimEnd +
                ", mAudioMute=" + audioMute + "}";

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the Parcel constructor: four floats, the list, then the
        // mute flag.
        dest.writeFloat(this.lineFrom);
        dest.writeFloat(this.lineTo);
        dest.writeFloat(this.trimStart);
        dest.writeFloat(this.trimEnd);
        dest.writeTypedList(this.animationObjectList);
        dest.writeInt(this.audioMute ? 1 : 0);
    }

    protected AnimationGroup(Parcel in) {
        this.lineFrom = in.readFloat();
        this.lineTo = in.readFloat();
        this.trimStart = in.readFloat();
        this.trimEnd = in.readFloat();
        // A null list written by writeTypedList comes back as null here, which isValid treats as
        // invalid.
        this.animationObjectList = in.createTypedArrayList(AnimationObject.CREATOR);
        this.audioMute = in.readByte() == 1;
    }

    public static final Parcelable.Creator<AnimationGroup> CREATOR = new Parcelable.Creator<AnimationGroup>() {
        @Override
        public AnimationGroup createFromParcel(Parcel source) {
            return new AnimationGroup(source);
        }

        @Override
        public AnimationGroup[] newArray(int size) {
            return new AnimationGroup[size];
        }
    };
}
