/*
 * Selects a glow mode and an optional color and turns them into filter parameters for the visual
 * pipeline. Instances round-trip through a Parcel, and copy clones by writing to and reading from
 * one.
 */
package com.alvaza.models.caption;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.VisualM;

import glow.GlowModes;

public class GlowConfig implements Parcelable {

    /**
     * 模式1
     */
    public static final int MODE_1 = 0;
    /**
     * 模式2
     */
    public static final int MODE_2 = 1;

    private int mode;
    private int color;
    /**
     * 是否需要设置颜色
     */
    public boolean useSetColor = false;

    public GlowConfig(int mode) {
        this.mode = mode;
    }

    /**
     * Only modes 0 and 1 get a template from GlowModes plus the useSetColor flag as 1.0 or 0.0,
     * and lightColor is added only when that flag is true. Example: mode 1 with useSetColor true
     * gives the template for 1, useSetColor 1.0 and lightColor equal to color. Any other mode
     * yields index 0 and no extra keys.
     */
    VisualM.FilterParams buildVisualParams() {
        VisualM.FilterParams params = new VisualM.FilterParams();
        if (mode == 0 || mode == 1) {
            params.index = GlowModes.getTemplate(mode);
            params.putFloat("useSetColor", useSetColor ? 1.0F : 0.0F);
            if (useSetColor) {
                params.putInt("lightColor", color);
            }
        } else {
            params.index = 0;
        }
        return params;
    }

    /**
     * The clone is written to a pooled Parcel, rewound to 0 and read back through the Parcel
     * constructor; the Parcel is then recycled.
     */
    public GlowConfig copy() {
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        GlowConfig glowConfig = new GlowConfig(parcel);
        parcel.recycle();
        return glowConfig;
    }

    public int getMode() {
        return mode;
    }

    public int getColor() {
        return color;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }


    public void setColor(int color) {
        this.color = color;
    }

    public void setUseSetColor(boolean useSetColor) {
        this.useSetColor = useSetColor;
    }

    @Override
    public String toString() {
        return "GlowConfig{" +
                "mode=" + mode +
                ", color=" + color +
                ", useSetColor=" + useSetColor +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The boolean travels as one byte, 1 or 0, and the reader treats any non-zero byte as true.
     * The write order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mode);
        parcel.writeInt(color);
        parcel.writeByte((byte) (useSetColor ? 1 : 0));
    }

    protected GlowConfig(Parcel parcel) {
        mode = parcel.readInt();
        color = parcel.readInt();
        useSetColor = parcel.readByte() != 0;
    }

    public static final Creator<GlowConfig> CREATOR = new Creator<GlowConfig>() {
        @Override
        public GlowConfig createFromParcel(Parcel parcel) {
            return new GlowConfig(parcel);
        }

        @Override
        public GlowConfig[] newArray(int i) {
            return new GlowConfig[i];
        }
    };
}
