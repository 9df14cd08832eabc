/*
 * Stores a begin/end time pair, reports its length and carries both values through an Android
 * Parcel.
 */
package com.alvaza.models.caption;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.annotation.Keep;

@Keep
public class TimeArray implements Parcelable {
    private int begin, end;

    public TimeArray(int begin, int end) {
        this.begin = begin;
        this.end = end;
    }

    public int getBegin() {
        return begin;
    }

    /**
     * Plain subtraction with no ordering check: begin 1000 and end 3500 give 2500, and an end
     * before begin gives a negative value.
     */
    public int getDuration() {
        return end - begin;
    }

    public int getEnd() {
        return end;
    }

    @Override
    public String toString() {
        return "TimeArray{" +
                "begin=" + begin +
                ", end=" + end +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes begin and then end; the Parcel constructor must read them in the same order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(begin);
        parcel.writeInt(end);
    }

    protected TimeArray(Parcel parcel) {
        begin = parcel.readInt();
        end = parcel.readInt();
    }

    public static final Creator<TimeArray> CREATOR = new Creator<TimeArray>() {
        @Override
        public TimeArray createFromParcel(Parcel parcel) {
            return new TimeArray(parcel);
        }

        @Override
        public TimeArray[] newArray(int i) {
            return new TimeArray[i];
        }
    };
}
