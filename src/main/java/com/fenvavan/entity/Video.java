/*
 * Carries one video's MediaStore details and its thumbnail between Android components by
 * implementing Parcelable. The constructor fills every field. The Parcel constructor and
 * writeToParcel mirror each other field by field, and CREATOR lets the platform rebuild instances
 * from a Parcel. Only the path, name, size, thumbnail and the preformatted duration text can be
 * read back.
 */
package com.fenvavan.entity;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One MediaStore video. path is a content Uri string from Android 10 on, else the file path.
 */
public class Video implements Parcelable {
    private int id;
    private String path;
    private String name;
    private String resolution;
    private long size;
    /**
     * Seconds since the epoch, as MediaStore gives it.
     */
    private long modified;
    /**
     * Milliseconds.
     */
    private long duration;
    private Bitmap thumbnail;
    private String durationStr;

    public Video(int id, String path, String name, String resolution, long size, long modified, long duration,
                 Bitmap thumbnail, String durationStr) {
        this.id = id;
        this.path = path;
        this.name = name;
        this.resolution = resolution;
        this.size = size;
        this.modified = modified;
        this.duration = duration;
        this.thumbnail = thumbnail;
        this.durationStr = durationStr;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing the order or
     * adding a field on one side only shifts every later read and corrupts the object.
     */
    protected Video(Parcel in) {
        id = in.readInt();
        path = in.readString();
        name = in.readString();
        resolution = in.readString();
        size = in.readLong();
        modified = in.readLong();
        duration = in.readLong();
        // readParcelable gives null when a null thumbnail was written, so a Video without a
        // thumbnail survives the round trip.
        thumbnail = in.readParcelable(Bitmap.class.getClassLoader());
        durationStr = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(path);
        dest.writeString(name);
        dest.writeString(resolution);
        dest.writeLong(size);
        dest.writeLong(modified);
        dest.writeLong(duration);
        // The whole Bitmap is written into the Parcel, so a large thumbnail makes every transfer
        // of this Video larger.
        dest.writeParcelable(thumbnail, flags);
        dest.writeString(durationStr);
    }

    @Override
    public int describeContents() {
        // 0 says the contents hold no file descriptors that need special handling.
        return 0;
    }

    /**
     * The platform uses CREATOR to rebuild Videos, and arrays of them, from a Parcel.
     */
    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public String getDurationStr() {
        return durationStr;
    }
}
