/*
 * Holds one adjustable parameter: a key, a default value and a list of float range values. It is
 * parcelled as the default, then the key, then an explicit count, then a float array.
 */
package com.alvaza.infer.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Param implements Parcelable {
    /**
     * Is 1 unless set through setDefault or read from a parcel. getDefaultValue widens it to
     * double.
     */
    private float defaultValue = 1f;
    private String key;
    private List<Float> range;

    protected Param(Parcel parcel) {
        defaultValue = parcel.readFloat();
        key = parcel.readString();
        // The count written ahead of the array lets the reader allocate an array of exact size.
        // readFloatArray requires the target's length to match the length stored by
        // writeFloatArray.
        int length = parcel.readInt();
        float[] array = new float[length];
        parcel.readFloatArray(array);
        // range is never null after unparceling. A null or empty list on the writing side comes
        // back as an empty list.
        range = new ArrayList<>();
        if (length > 0) {
            for (float r : array) {
                range.add(r);
            }
        }

    }

    public static final Creator<Param> CREATOR = new Creator<Param>() {
        @Override
        public Param createFromParcel(Parcel in) {
            return new Param(in);
        }

        @Override
        public Param[] newArray(int size) {
            return new Param[size];
        }
    };

    public double getDefaultValue() {
        return defaultValue;
    }

    public String getKey() {
        return key;
    }

    public List<Float> getRange() {
        return range;
    }

    public void setDefault(float aDefault) {
        defaultValue = aDefault;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setRange(List<Float> range) {
        this.range = range;
    }

    @Override
    public String toString() {
        return "Param{" +
                "defaultValue=" + defaultValue +
                ", key='" + key + '\'' +
                ", range=" + range +
                '}';
    }

    public Param() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeFloat(defaultValue);
        parcel.writeString(key);
        float[] array;
        // A null range is written as a zero-length array. For example, range [0.0, 1.0] writes
        // count 2 followed by the two floats.
        if (range != null) {
            int len = range.size();
            array = new float[len];
            for (int c = 0; c < len; c++) {
                array[c] = range.get(c);
            }
        } else {
            array = new float[0];
        }
        parcel.writeInt(array.length);
        parcel.writeFloatArray(array);
    }

}
