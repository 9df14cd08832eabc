/*
 * Holds the background settings of a caption: a type, a color, an alpha, a round factor, an offset
 * and an extra size. It can turn them into a LabelObject.BackgroundStyle. It is Parcelable, and
 * the parcel starts with a tag and a version. That lets the reader accept both this layout and
 * older data that starts directly with type and color. copy() makes an independent instance by
 * writing to a Parcel and reading it back.
 */
package com.alvaza.models.caption;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.LabelObject;

public class BackgroundConfig implements Parcelable {
    /**
     * Written right after the tag. The reader reads the block of six floats only when this number
     * is at least 1.
     */
    private static final int VER = 1;
    /**
     * Written first so the reader can tell tagged data from untagged data. Untagged data holds
     * only type and color.
     */
    private static final String VER_TAG = "240701BGConfig";

    /**
     * Values for type. TYPE_WHOLE is 0 and TYPE_PARAGRAPH is 1; setType does not check them.
     */
    public static final int TYPE_WHOLE = 0;
    public static final int TYPE_PARAGRAPH = 1;

    public static final Creator<BackgroundConfig> CREATOR = new Creator<BackgroundConfig>() {
        @Override
        public BackgroundConfig createFromParcel(Parcel in) {
            return new BackgroundConfig(in);
        }

        @Override
        public BackgroundConfig[] newArray(int size) {
            return new BackgroundConfig[size];
        }
    };

    private int type;
    private int color;
    // 透明度
    private float alpha = 1;

    private float roundFactor;
    /**
     * Both points are final and are changed in place by the setters and by the Parcel constructor.
     * A copy therefore needs the parcel round trip, not a shared reference.
     */
    private final PointF offSet = new PointF();
    private final PointF additionalSize = new PointF();

    public BackgroundConfig(int type) {
        this.type = type;
    }

    /**
     * Scales each channel from 0..1 to 0..255 and rounds by adding 0.5 before truncating. For
     * example, 0.5 gives 127.5 + 0.5 = 128 (0x80), which becomes the top byte when it is the
     * alpha.
     */
    private static int toArgb(float alpha, float red, float green, float blue) {
        return ((int) (alpha * 0xFF + 0.5f) << 24) |
                ((int) (red * 0xFF + 0.5f) << 16) |
                ((int) (green * 0xFF + 0.5f) << 8) |
                (int) (blue * 0xFF + 0.5f);
    }

    /**
     * The copy gets its own offset and size points because they are rebuilt from floats. The
     * Parcel is recycled only after reading, since reading needs it positioned at 0.
     */
    public BackgroundConfig copy() {
        BackgroundConfig backgroundConfig;
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        backgroundConfig = new BackgroundConfig(parcel);
        parcel.recycle();
        return backgroundConfig;
    }

    public float getAdditionalSizeX() {
        return additionalSize.x;
    }

    public float getAdditionalSizeY() {
        return additionalSize.y;
    }

    public float getAlpha() {
        return alpha;
    }

    public int getColor() {
        return color;
    }

    public float getOffSetX() {
        return offSet.x;
    }

    public float getOffSetY() {
        return offSet.y;
    }

    public float getRoundFactor() {
        return roundFactor;
    }

    public int getType() {
        return type;
    }

    public void setAdditionalSizeX(float value) {
        additionalSize.x = value;
    }

    public void setAdditionalSizeY(float value) {
        additionalSize.y = value;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setOffSetX(float value) {
        offSet.x = value;
    }

    public void setOffSetY(float value) {
        offSet.y = value;
    }

    public void setRoundFactor(float value) {
        this.roundFactor = value;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "BackgroundConfig{" +
                "hash=" + hashCode() +
                ", type=" + type +
                ", color=" + color +
                ", nAlpha=" + alpha +
                ", nRoundFactor=" + roundFactor +
                ", nOffSet=" + offSet +
                ", nAdditional=" + additionalSize +
                '}';
    }

    /**
     * Drops the alpha byte of color and keeps red, green and blue. For example, 0xFF336699 with
     * alpha 0.5 gives 0x80336699.
     */
    static int withAlpha(int color, float alpha) {
        float r = ((color >> 16) & 0xFF) / 255f,
                g = ((color >> 8) & 0xFF) / 255f,
                b = (color & 0xFF) / 255f;
        return BackgroundConfig.toArgb(alpha, r, g, b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly: tag, version, six
        // floats, then type and color.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeFloat(alpha);
        dest.writeFloat(roundFactor);
        dest.writeFloat(offSet.x);
        dest.writeFloat(offSet.y);
        dest.writeFloat(additionalSize.x);
        dest.writeFloat(additionalSize.y);

        // Type and color come last, in the same place as in the untagged layout, so the reader can
        // read them after either branch.
        dest.writeInt(this.type);
        dest.writeInt(this.color);

    }

    /**
     * The color is sent with alpha folded into its top byte, and the offsets are halved. For
     * example, an offset of (10, 4) becomes (5, 2).
     */
    LabelObject.BackgroundStyle toLabelObject() {
        LabelObject.BackgroundStyle style = new LabelObject.BackgroundStyle();
        style.setEnabled(type);
        style.setColor(withAlpha(color, alpha));
        style.setAlpha(roundFactor);
        style.setOffset(offSet.x * 0.5f, offSet.y * 0.5f);
        style.setSize(additionalSize.x, additionalSize.y);
        return style;
    }

    protected BackgroundConfig(Parcel in) {
        // The position is saved so that, if the first string is not the tag, reading restarts at
        // the same spot and type and color are read from there.
        int mark = in.dataPosition();
        if (VER_TAG.equals(in.readString())) {
            int ver = in.readInt();
            if (ver >= 1) {
                this.alpha = in.readFloat();
                this.roundFactor = in.readFloat();
                this.offSet.set(in.readFloat(), in.readFloat());
                this.additionalSize.set(in.readFloat(), in.readFloat());
            }
        }else {
            in.setDataPosition(mark);
        }
        this.type = in.readInt();
        this.color = in.readInt();

    }

}
