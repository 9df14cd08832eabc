/*
 * Holds one immutable point of a speed curve, made of a time factor and a speed, and parcels both
 * as two floats in that order.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.annotation.Keep;

@Keep
public class SpeedCurvePoint implements Parcelable {

    /**
     * 时间因子
     */
    public final float timeFactor;
    /**
     * 速度, 0.1~100
     */
    public final float speed;


    public SpeedCurvePoint(float time, float speed) {
        this.timeFactor = time;
        // Speed is clamped to 0.1..100, e.g. 0 becomes 0.1 and 250 becomes 100. timeFactor is not
        // checked.
        this.speed = Math.max(0.1f, Math.min(100, speed));
    }

    @Override
    public String toString() {
        return "SpeedCurvePoint{" +
                "timeFactor=" + timeFactor +
                ", speed=" + speed +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.timeFactor);
        dest.writeFloat(this.speed);
    }

    /**
     * Values read from a parcel are not clamped again, so they bypass the 0.1..100 range the
     * public constructor enforces.
     */
    protected SpeedCurvePoint(Parcel in) {
        this.timeFactor = in.readFloat();
        this.speed = in.readFloat();
    }

    public static final Creator<SpeedCurvePoint> CREATOR = new Creator<SpeedCurvePoint>() {
        @Override
        public SpeedCurvePoint createFromParcel(Parcel source) {
            return new SpeedCurvePoint(source);
        }

        @Override
        public SpeedCurvePoint[] newArray(int size) {
            return new SpeedCurvePoint[size];
        }
    };
}
