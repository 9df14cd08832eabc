/*
 * A Parcelable key frame. The constructor sets only the time, and chainable setters fill in the
 * rect, rotation and alpha. copy gives an independent duplicate, and the Parcel constructor reads
 * back exactly what writeToParcel writes. When a rect is set it places the object; otherwise the
 * four corner points apply. Scale and alpha start at 1 and rotation at 0, so a frame nobody has
 * touched is unscaled, unrotated and fully opaque.
 */
package com.alvaza.models;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One key frame of an {@link AnimationGroup}: at a time (seconds) the object is placed either by a
 * rect with rotation and scale, or by four corner points; alpha runs from 0 (clear) to 1.
 */
public class AnimationObject implements Parcelable {
    private float atTime;
    private RectF rectPosition;
    private PointF lt;
    private PointF rt;
    private PointF lb;
    private PointF rb;
    private float rotate;
    private float scale = 1f;
    private float alpha = 1f;

    public AnimationObject(float atTime) {
        this.atTime = atTime;
    }

    public AnimationObject copy() {
        AnimationObject copy = new AnimationObject(atTime);
        // RectF and PointF are mutable, so the copy gets new instances; sharing them would let a
        // change to one frame move the other.
        copy.rectPosition = rectPosition == null ? null : new RectF(rectPosition);
        copy.lt = copyPoint(lt);
        copy.rt = copyPoint(rt);
        copy.lb = copyPoint(lb);
        copy.rb = copyPoint(rb);
        copy.rotate = rotate;
        copy.scale = scale;
        copy.alpha = alpha;
        return copy;
    }

    /**
     * Keeps null as null, so a corner that is unset stays unset in the copy.
     */
    private static PointF copyPoint(PointF point) {
        return point == null ? null : new PointF(point.x, point.y);
    }

    public float getAtTime() {
        return atTime;
    }

    /**
     * True when the frame is placed by its rect rather than by corner points.
     */
    public boolean isShowByRectF() {
        // When the rect is set it takes precedence even if corner points are also present.
        return rectPosition != null;
    }

    public RectF getRectPosition() {
        return rectPosition;
    }

    /**
     * Stores the caller's RectF itself rather than a copy, so later changes to that object move
     * this frame.
     */
    public AnimationObject setRectPosition(RectF rectPosition) {
        this.rectPosition = rectPosition;
        return this;
    }

    public PointF getLt() {
        return lt;
    }

    public PointF getRt() {
        return rt;
    }

    public PointF getLb() {
        return lb;
    }

    public PointF getRb() {
        return rb;
    }

    public float getRotate() {
        return rotate;
    }

    public AnimationObject setRotate(float rotate) {
        this.rotate = rotate;
        return this;
    }

    public float getScale() {
        return scale;
    }

    public float getAlpha() {
        return alpha;
    }

    public AnimationObject setAlpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    /**
     * Must read the fields in the same order and of the same types that writeToParcel writes them;
     * any mismatch shifts every value read after it.
     */
    protected AnimationObject(Parcel in) {
        atTime = in.readFloat();
        // readParcelable gives back null for a null that writeParcelable wrote, so an unset rect
        // or unset corners survive the round trip.
        rectPosition = in.readParcelable(RectF.class.getClassLoader());
        lt = in.readParcelable(PointF.class.getClassLoader());
        rt = in.readParcelable(PointF.class.getClassLoader());
        lb = in.readParcelable(PointF.class.getClassLoader());
        rb = in.readParcelable(PointF.class.getClassLoader());
        rotate = in.readFloat();
        scale = in.readFloat();
        alpha = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(atTime);
        dest.writeParcelable(rectPosition, flags);
        dest.writeParcelable(lt, flags);
        dest.writeParcelable(rt, flags);
        dest.writeParcelable(lb, flags);
        dest.writeParcelable(rb, flags);
        dest.writeFloat(rotate);
        dest.writeFloat(scale);
        dest.writeFloat(alpha);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable, so the platform can rebuild single frames and arrays of frames from
     * a Parcel.
     */
    public static final Creator<AnimationObject> CREATOR = new Creator<AnimationObject>() {
        @Override
        public AnimationObject createFromParcel(Parcel in) {
            return new AnimationObject(in);
        }

        @Override
        public AnimationObject[] newArray(int size) {
            return new AnimationObject[size];
        }
    };
}
