/*
 * Parcelable pair of a time value, taken as atMS, and an image path. writeToParcel and the Parcel
 * constructor use the same order, int then string, and the creator rebuilds an instance through
 * that constructor. Both fields are set only at construction and have no setters.
 */
package com.alvaza.models.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.annotation.Keep;


@Keep
public class IFrame implements Parcelable {
    private int atTime;
    private String path;

    public IFrame(int atMS, String imgPath) {
        atTime = atMS;
        path = imgPath;
    }

    public int getAtTime() {
        return atTime;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "IFrame{" +
                "atTime=" + atTime +
                ", path='" + path + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.atTime);
        dest.writeString(this.path);
    }

    protected IFrame(Parcel in) {
        this.atTime = in.readInt();
        this.path = in.readString();
    }

    public static final Creator<IFrame> CREATOR = new Creator<IFrame>() {
        @Override
        public IFrame createFromParcel(Parcel source) {
            return new IFrame(source);
        }

        @Override
        public IFrame[] newArray(int size) {
            return new IFrame[size];
        }
    };
}
