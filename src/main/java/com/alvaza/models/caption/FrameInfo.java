/*
 * Holds one frame's timestamp and path in public mutable fields and carries them through an
 * Android Parcel.
 */
package com.alvaza.models.caption;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.annotation.Keep;

@Keep
public class FrameInfo implements Parcelable {

    /**
     * 帧时间戳
     */
    public int time;
    /**
     * 路径
     */
    public String path;

    public FrameInfo(int time, String path) {
        this.time = time;
        this.path = path;
    }

    @Override
    public String toString() {
        return "FrameInfo{" +
                "time=" + time +
                ", path='" + path + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Writes time, then path, and the Parcel constructor reads them back in that order. A new
     * field must go at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(time);
        parcel.writeString(path);
    }

    protected FrameInfo(Parcel parcel) {
        time = parcel.readInt();
        path = parcel.readString();
    }

    /**
     * Android calls this factory to rebuild a FrameInfo, or an array of them, from a parcel.
     */
    public static final Creator<FrameInfo> CREATOR = new Creator<FrameInfo>() {
        @Override
        public FrameInfo createFromParcel(Parcel parcel) {
            return new FrameInfo(parcel);
        }

        @Override
        public FrameInfo[] newArray(int i) {
            return new FrameInfo[i];
        }
    };
}
