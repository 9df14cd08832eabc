/*
 * Holds one effect of a sticker (a type, a z-order, four detection switches and a list of layers)
 * and moves it through a Parcel. writeToParcel and the Parcel constructor handle the same fields
 * in the same order: type, zorder, the four flags, then the layers. Sticker rebuilds effects
 * through CREATOR.
 */
package com.alvaza.infer.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Effect implements Parcelable {
    private String type;
    private int zorder;

    private boolean faceEnable;
    private boolean bodySegmentDetectEnable;
    private boolean objectDetectEnable;
    private boolean bodyDetectEnable;
    /**
     * Starts empty, so a new effect is written as an empty list. It becomes null only when rebuilt
     * from a parcel that carried a null list.
     */
    private List<LayerInfo> mLayerInfos = new ArrayList<>();


    protected Effect(Parcel parcel) {
        type = parcel.readString();
        zorder = parcel.readInt();
        // Each flag travels as one byte, and any non-zero byte reads as true, matching the 1 or 0
        // written by writeToParcel.
        faceEnable = parcel.readByte() != 0;
        bodySegmentDetectEnable = parcel.readByte() != 0;
        objectDetectEnable = parcel.readByte() != 0;
        bodyDetectEnable = parcel.readByte() != 0;
        mLayerInfos = parcel.createTypedArrayList(LayerInfo.CREATOR);
    }

    public static final Creator<Effect> CREATOR = new Creator<Effect>() {
        @Override
        public Effect createFromParcel(Parcel in) {
            return new Effect(in);
        }

        @Override
        public Effect[] newArray(int size) {
            return new Effect[size];
        }
    };

    /**
     * A non-null list comes back as a new ArrayList, so adding to or removing from the result
     * leaves the effect unchanged. When the list is null, a fresh empty list is stored and that
     * same instance is returned.
     */
    public List<LayerInfo> getLayerInfos() {
        if (mLayerInfos == null) {
            mLayerInfos = new ArrayList<>();
            return mLayerInfos;
        } else {
            return new ArrayList<>(mLayerInfos);
        }
    }

    public String getType() {
        return type;
    }

    public int getZorder() {
        return zorder;
    }

    public boolean isBodyDetectEnable() {
        return bodyDetectEnable;
    }


    public boolean isBodySegmentDetectEnable() {
        return bodySegmentDetectEnable;
    }

    public boolean isFaceEnable() {
        return faceEnable;
    }


    public boolean isObjectDetectEnable() {
        return objectDetectEnable;
    }

    public void setBodyDetectEnable(boolean bodyDetectEnable) {
        this.bodyDetectEnable = bodyDetectEnable;
    }

    public void setBodySegmentDetectEnable(boolean bodySegmentDetectEnable) {
        this.bodySegmentDetectEnable = bodySegmentDetectEnable;
    }

    public void setFaceEnable(boolean faceEnable) {
        this.faceEnable = faceEnable;
    }

    /**
     * Clears the owned list and copies the elements in rather than keeping the caller's list. Null
     * or empty input leaves an empty list.
     */
    public void setLayerInfos(List<LayerInfo> layerInfos) {
        if (mLayerInfos != null) {
            mLayerInfos.clear();
        } else {
            mLayerInfos = new ArrayList<>();
        }
        if (layerInfos != null && layerInfos.size() > 0) {
            mLayerInfos.addAll(layerInfos);
        }
    }


    public void setObjectDetectEnable(boolean objectDetectEnable) {
        this.objectDetectEnable = objectDetectEnable;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setZorder(int zorder) {
        this.zorder = zorder;
    }

    @Override
    public String toString() {
        // The leading newline, and the one before the layer list, put each effect on its own line
        // when a Sticker prints its effect list.
        return "\nEffect{" +
                "type='" + type + '\'' +
                ", zorder=" + zorder +
                ", faceEnable=" + faceEnable +
                ", bodySegmentDetectEnable=" + bodySegmentDetectEnable +
                ", objectDetectEnable=" + objectDetectEnable +
                ", bodyDetectEnable=" + bodyDetectEnable +
                "\n, mLayerInfos=" + mLayerInfos +
                '}';
    }

    public Effect() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(type);
        parcel.writeInt(zorder);
        parcel.writeByte((byte) (faceEnable ? 1 : 0));
        parcel.writeByte((byte) (bodySegmentDetectEnable ? 1 : 0));
        parcel.writeByte((byte) (objectDetectEnable ? 1 : 0));
        parcel.writeByte((byte) (bodyDetectEnable ? 1 : 0));
        // Stays last to mirror the constructor, which reads the layers after the four flag bytes.
        parcel.writeTypedList(mLayerInfos);
    }
}
