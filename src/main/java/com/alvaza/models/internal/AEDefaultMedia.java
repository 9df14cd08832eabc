/*
 * Names a media clip by clip name and path, with an offset and length that are set after
 * construction and default to 0. All four values round-trip through an Android Parcel.
 */
package com.alvaza.models.internal;

import android.os.Parcel;
import android.os.Parcelable;

public class AEDefaultMedia implements Parcelable {
    public AEDefaultMedia(String clipName, String path) {
        this.name = clipName;
        this.path = path;
    }


    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    private String name;
    private String path;
    private int offset;
    private int length;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is name, path, offset, length, and the Parcel constructor reads the values
     * back in that order. A null name or path survives, since Parcel string writes accept null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(path);
        parcel.writeInt(offset);
        parcel.writeInt(length);
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Any field added to writeToParcel has to be read here at the same position, or every later
     * value shifts.
     */
    protected AEDefaultMedia(Parcel parcel) {
        name = parcel.readString();
        path = parcel.readString();
        offset = parcel.readInt();
        length = parcel.readInt();
    }

    public static final Creator<AEDefaultMedia> CREATOR = new Creator<AEDefaultMedia>() {
        @Override
        public AEDefaultMedia createFromParcel(Parcel parcel) {
            return new AEDefaultMedia(parcel);
        }

        @Override
        public AEDefaultMedia[] newArray(int i) {
            return new AEDefaultMedia[i];
        }
    };
}
