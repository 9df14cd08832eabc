/*
 * A plain holder carried between screens as a Parcelable. writeToParcel and the Parcel constructor
 * move all fifteen fields in the same fixed order, and CREATOR rebuilds the object on the
 * receiving side. The full constructor fills every field except localPath and imageRes, which are
 * set later through setters.
 */
package com.fenvavan.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One audio file: a MediaStore song, a file of the file browser or a scanned recording. url is
 * what the players open (a content Uri string from Android 10 on, else the file path); localPath
 * is the file path.
 */
public class Audio implements Parcelable {
    private int id;
    private String title;
    private String album;
    private String artist;
    private String url;
    private String localPath;
    private String display_name;
    private String year;
    /**
     * Preformatted text kept apart from duration; the picker list formats duration on its own.
     */
    private String durationStr;
    private long size;
    /**
     * Year, month and day of the last change, e.g. {"2024", "3", "9"}.
     */
    private String[] modifyTime;
    /**
     * Milliseconds.
     */
    private long duration;
    private boolean isSelectFile;
    /**
     * Milliseconds since the epoch.
     */
    private long dateModified;
    /**
     * A resource id, 0 until setImageRes is called.
     */
    private int imageRes;

    public Audio() {
    }

    /**
     * localPath stays null and imageRes stays 0, and url is stored exactly as given.
     */
    public Audio(int id, String title, String album, String artist, String url, String display_name, String year,
                 String durationStr, long size, String[] modifyTime, long duration, boolean isSelectFile, long dateModified) {
        this.id = id;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.url = url;
        this.display_name = display_name;
        this.year = year;
        this.durationStr = durationStr;
        this.size = size;
        this.modifyTime = modifyTime;
        this.duration = duration;
        this.isSelectFile = isSelectFile;
        this.dateModified = dateModified;
    }

    /**
     * The read order must match writeToParcel field for field, since one mismatch shifts every
     * later value.
     */
    protected Audio(Parcel in) {
        id = in.readInt();
        title = in.readString();
        album = in.readString();
        artist = in.readString();
        url = in.readString();
        localPath = in.readString();
        display_name = in.readString();
        year = in.readString();
        durationStr = in.readString();
        size = in.readLong();
        // createStringArray gives null back when a null array was written, so a null modifyTime
        // survives the trip.
        modifyTime = in.createStringArray();
        duration = in.readLong();
        // The boolean travels as one byte, because the write side uses writeByte with 1 or 0.
        isSelectFile = in.readByte() != 0;
        dateModified = in.readLong();
        imageRes = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(album);
        dest.writeString(artist);
        dest.writeString(url);
        dest.writeString(localPath);
        dest.writeString(display_name);
        dest.writeString(year);
        dest.writeString(durationStr);
        dest.writeLong(size);
        dest.writeStringArray(modifyTime);
        dest.writeLong(duration);
        dest.writeByte((byte) (isSelectFile ? 1 : 0));
        dest.writeLong(dateModified);
        dest.writeInt(imageRes);
    }

    @Override
    public int describeContents() {
        // 0 declares that the contents hold no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static field, named CREATOR, to rebuild Audio objects from a Parcel.
     */
    public static final Creator<Audio> CREATOR = new Creator<Audio>() {
        @Override
        public Audio createFromParcel(Parcel in) {
            return new Audio(in);
        }

        @Override
        public Audio[] newArray(int size) {
            return new Audio[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    /**
     * The only accessor for title.
     */
    public String getTilte() {
        return title;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String[] getModifyTime() {
        return modifyTime;
    }

    /**
     * Milliseconds; for example, 125900 appears in the picker list as 2:05.
     */
    public long getDurations() {
        return duration;
    }

    public boolean getIsSelectFile() {
        return isSelectFile;
    }

    public void setIsSelectFile(boolean isSelectFile) {
        this.isSelectFile = isSelectFile;
    }

    public long getDateModified() {
        return dateModified;
    }

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }
}
