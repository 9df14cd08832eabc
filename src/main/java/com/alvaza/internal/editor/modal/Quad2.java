/*
 * Holds the four corner points of a quadrilateral as PointF objects, with a getter for each corner
 * and protected key methods that pack a corner into a long through encodePoint. The copy
 * constructor gives the new quad its own PointF objects. Parcel support writes the corners
 * top-left, top-right, bottom-left, bottom-right, and the Parcel constructor must read them back
 * in that same order.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class Quad2 implements Parcelable {

    private PointF bottomLeft;
    private PointF bottomRight;
    private PointF topLeft;
    private PointF topRight;

    /**
     * Arguments come in top-left, top-right, bottom-left, bottom-right order, not the field
     * declaration order, and the points are stored as given, not copied.
     */
    public Quad2(PointF pointF, PointF pointF2, PointF pointF3, PointF pointF4) {
        this.topLeft = pointF;
        this.topRight = pointF2;
        this.bottomLeft = pointF3;
        this.bottomRight = pointF4;
    }

    // Packs each coordinate (scaled by 100000) as a 30-bit magnitude plus a sign bit; y goes into the high word.
    private long encodePoint(PointF pointF) {
        try {
            int i = (int) (pointF.x * 100000.0f);
            // Scaling truncates toward zero, and only magnitudes up to about 10737.4 fit the 30
            // bits. Example: x = -0.25 gives i = -25000, so j is 25000 with bit 30 set, while x =
            // 0.5 gives j = 50000; a value between -0.00001 and 0 becomes 0 and gets no sign bit.
            long j = i < 0 ? ((long) (Math.abs(i) & 0x3fffffff)) | 1073741824 : (long) (i & 0x3fffffff);
            int i2 = (int) (pointF.y * 100000.0f);
            long j2 = i2 < 0 ? ((long) (Math.abs(i2) & 0x3fffffff)) | 1073741824 : (long) (i2 & 0x3fffffff);
            // For the point (0.5, -0.25), the result is ((25000 | 1 << 30) << 32) | 50000.
            long j3 = (j2 << 32) | j;
            return j3;
        } catch (Exception e2) {
            // A null corner throws inside the try and ends up here, so its key is 0, the same as
            // the key for point (0, 0).
            return 0;
        }
    }

    protected long bottomLeftKey() {
        return encodePoint(this.bottomLeft);
    }

    protected long bottomRightKey() {
        return encodePoint(this.bottomRight);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PointF getBottomLeft() {
        return this.bottomLeft;
    }

    public PointF getBottomRight() {
        return this.bottomRight;
    }

    public PointF getTopLeft() {
        return this.topLeft;
    }

    protected long topLeftKey() {
        return encodePoint(this.topLeft);
    }

    public PointF getTopRight() {
        return this.topRight;
    }

    protected long topRightKey() {
        return encodePoint(this.topRight);
    }

    public Quad2(Quad2 quad2) {
        // Fresh PointF objects keep later edits to one quad's corners from showing up in the
        // other.
        this(new PointF(quad2.getTopLeft().x, quad2.getTopLeft().y), new PointF(quad2.getTopRight().x, quad2.getTopRight().y), new PointF(quad2.getBottomLeft().x, quad2.getBottomLeft().y), new PointF(quad2.getBottomRight().x, quad2.getBottomRight().y));
    }

    @Override
    public String toString() {
        // Formats with the default locale, so the decimal separator in the text can vary by
        // device.
        return "Quad2: " + String.format(Locale.getDefault(), "tl:(%f,%f),tr:(%f,%f),bl:(%f,%f),br:(%f,%f)", new Object[]{Float.valueOf(this.topLeft.x), Float.valueOf(this.topLeft.y), Float.valueOf(this.topRight.x), Float.valueOf(this.topRight.y), Float.valueOf(this.bottomLeft.x), Float.valueOf(this.bottomLeft.y), Float.valueOf(this.bottomRight.x), Float.valueOf(this.bottomRight.y)});
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.topLeft, i);
        parcel.writeParcelable(this.topRight, i);
        parcel.writeParcelable(this.bottomLeft, i);
        parcel.writeParcelable(this.bottomRight, i);
    }

    public static final Creator<Quad2> CREATOR = new Creator<Quad2>() {
        @Override
        public Quad2 createFromParcel(Parcel parcel) {
            return new Quad2(parcel);
        }

        @Override
        public Quad2[] newArray(int i) {
            return new Quad2[i];
        }
    };

    protected Quad2(Parcel parcel) {
        this.topLeft = parcel.readParcelable(PointF.class.getClassLoader());
        this.topRight = parcel.readParcelable(PointF.class.getClassLoader());
        this.bottomLeft = parcel.readParcelable(PointF.class.getClassLoader());
        this.bottomRight = parcel.readParcelable(PointF.class.getClassLoader());
    }
}
