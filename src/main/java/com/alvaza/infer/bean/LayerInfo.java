/*
 * Describes one layer of an effect (name, type, resource path, render option, offset, scale and
 * z-order) and flattens it into a Parcel as an element of Effect's typed list. The writer and the
 * Parcel constructor must agree on the order: three strings, an int, a float, an int, then three
 * offset floats. A missing offset is carried as a marker value rather than as a null.
 */
package com.alvaza.infer.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.infer.internal.base.Point3DF;

public class LayerInfo implements Parcelable {

    /**
     * 贴纸的层名
     */
    private String name;
    private String type;
    /**
     * 资源所在路径
     */
    private String resource;
    /**
     * 资源渲染方式
     */
    private int stickerOptionType;
    /**
     * 贴纸偏移量
     */
    private Point3DF mPoint3DF;
    /**
     * 贴纸缩放
     */
    private float scale;
    /**
     * 贴纸渲染优先级
     */
    private int zorder;


    public String getName() {
        return name;
    }

    /**
     * May be null, either because no offset was set or because it was restored from the marker
     * written in place of a null.
     */
    public Point3DF getPoint3DF() {
        return mPoint3DF;
    }

    public String getResource() {
        return resource;
    }

    public float getScale() {
        return scale;
    }

    public int getStickerOptionType() {
        return stickerOptionType;
    }


    public String getType() {
        return type;
    }

    public int getZorder() {
        return zorder;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPoint3DF(Point3DF point3DF) {
        mPoint3DF = point3DF;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setStickerOptionType(int stickerOptionType) {
        this.stickerOptionType = stickerOptionType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setZorder(int zorder) {
        this.zorder = zorder;
    }

    @Override
    public String toString() {
        return "\nLayerInfo{" +
                "name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", resource='" + resource + '\'' +
                ", stickerOptionType=" + stickerOptionType +
                ", offset=" + mPoint3DF +
                ", scale=" + scale +
                ", zorder=" + zorder +
                '}';
    }

    public LayerInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(type);
        parcel.writeString(resource);
        parcel.writeInt(stickerOptionType);
        parcel.writeFloat(scale);
        parcel.writeInt(zorder);

        // -1 in all three components marks a missing offset
        parcel.writeFloat(null == mPoint3DF ? -1 : mPoint3DF.x);
        parcel.writeFloat(null == mPoint3DF ? -1 : mPoint3DF.y);
        parcel.writeFloat(null == mPoint3DF ? -1 : mPoint3DF.z);
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them. Any mismatch would shift every
     * later value, including the offset marker.
     */
    protected LayerInfo(Parcel parcel) {
        name = parcel.readString();
        type = parcel.readString();
        resource = parcel.readString();
        stickerOptionType = parcel.readInt();
        scale = parcel.readFloat();
        zorder = parcel.readInt();
        float x = parcel.readFloat();
        float y = parcel.readFloat();
        float z = parcel.readFloat();
        // The offset stays null only when all three components equal -1. For example, (-1, 2, 0)
        // is restored as an offset, while a real offset of (-1, -1, -1) comes back as null.
        if (x != -1 || y != -1 || z != -1) {
            mPoint3DF = new Point3DF(x, y, z);
        }
    }

    /**
     * Passed by Effect to createTypedArrayList so each layer in its list is rebuilt through the
     * Parcel constructor.
     */
    public static final Creator<LayerInfo> CREATOR = new Creator<LayerInfo>() {
        @Override
        public LayerInfo createFromParcel(Parcel parcel) {
            return new LayerInfo(parcel);
        }

        @Override
        public LayerInfo[] newArray(int i) {
            return new LayerInfo[i];
        }
    };
}
