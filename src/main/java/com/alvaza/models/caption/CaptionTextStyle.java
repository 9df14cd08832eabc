/*
 * Styles one character range of a caption: it adds start/end offsets, an arbitrary tag and the
 * last built TextEffect to the base style. buildLabel turns the style into a span on a LabelObject
 * and keeps that effect, so refreshFontSize can later read its size back into fontSize. A parcel
 * carries a tag marker and tag, then the base fields, then the range, and copy clones through that
 * round trip.
 */
package com.alvaza.models.caption;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.TextEffect;

import java.io.Serializable;

public class CaptionTextStyle extends BaseCaptionTextStyle implements Parcelable {
    private int start, end;
    /**
     * Transient and never parcelled, so a copied or restored instance has no effect until
     * buildLabel runs again.
     */
    private transient TextEffect textEffect;
    private Object tag;

    public CaptionTextStyle(int begin, int end) {
        start = begin;
        this.end = end;
    }

    public int getEnd() {
        return end;
    }

    public int getStart() {
        return start;
    }

    public Object getTag() {
        return tag;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "CaptionTextStyle{" +
                "hash=" + hashCode() +
                "start=" + start +
                ", end=" + end +
                ", super=" + super.toString() +
                '}';
    }


    /**
     * Example: start 3, end 10 and maxLength 8 give a span over 3..8. Start 8 with maxLength 8
     * returns null and keeps the previous textEffect.
     */
    TextEffect buildLabel(LabelObject writeLabel, final int maxLength, final boolean percent, final int percentContentColor) {
        if (start >= maxLength)
            return null;
        textEffect = writeLabel.createSpan(start, Math.min(end, maxLength));
        textEffect.setFontStyle(fontFile, italic, bold, underline)
                .setColor2(argbColor());
        // With percent set, fontSize is passed on as a fraction together with percentContentColor,
        // so 50 becomes 0.5f.
        if (percent) {
            textEffect.setBlurColor(fontSize / 100f, percentContentColor);
        } else {
            textEffect.setBlur(fontSize);
        }
        if (shadow) {
            textEffect.setShadow(shadowArgb(), shadowRadius, shadowDistance
                    , shadowAngle * 360);
        } else {
            textEffect.clear();
        }
        if (outline) {
            textEffect.setColorFactor(0xff0000ff, outlineWidth);
            textEffect.setColorFactor(outlineArgb(), outlineWidth);
        } else {
            textEffect.reset();
        }
        textEffect.apply(effectConfig);
        return textEffect;
    }

    /**
     * Keeps the RGB of textColor and swaps its alpha for alpha times 255, truncated, so alpha 0.5
     * gives 127.
     */
    private int argbColor() {
        return Color.argb((int) (alpha * 255), Color.red(textColor), Color.green(textColor), Color.blue(textColor));
    }


    /**
     * The copy is written to a pooled Parcel, rewound to 0 and read back. The tag survives only if
     * it is Parcelable or Serializable, and textEffect is not copied.
     */
    public CaptionTextStyle copy() {
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        CaptionTextStyle style = new CaptionTextStyle(parcel);
        parcel.recycle();
        return style;
    }


    /**
     * Adopts the effect's size only when an effect exists and reports a size above zero; otherwise
     * fontSize stays and false is returned.
     */
    public boolean refreshFontSize() {
        if (null != textEffect) {
            final float size = textEffect.getSize();
            if (size > 0) {
                this.fontSize = size;
                return true;
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The marker tells the reader how to restore the tag: -200 means Parcelable, -201 means
        // Serializable, and -202 means null or any other type, which is dropped. Parcelable is
        // tested first.
        if (tag instanceof Parcelable) {
            parcel.writeInt(-200);
            parcel.writeParcelable((Parcelable) tag, i);
        } else if (tag instanceof Serializable) {
            parcel.writeInt(-201);
            parcel.writeSerializable((Serializable) tag);
        } else {
            parcel.writeInt(-202);
        }
        writeToParcel2(parcel, i);
        parcel.writeInt(start);
        parcel.writeInt(end);
    }

    /**
     * Reads must follow the write order: the marker and tag, then readFromParcel at the point
     * where writeToParcel2 wrote, then start and end.
     */
    protected CaptionTextStyle(Parcel parcel) {
        int type = parcel.readInt();
        if (type == -200) {
            tag = parcel.readParcelable(getClass().getClassLoader());
        } else if (type == -201) {
            tag = parcel.readSerializable();
        } else {
            tag = null;
        }
        readFromParcel(parcel);

        start = parcel.readInt();
        end = parcel.readInt();
    }

    public static final Creator<CaptionTextStyle> CREATOR = new Creator<CaptionTextStyle>() {
        @Override
        public CaptionTextStyle createFromParcel(Parcel parcel) {
            return new CaptionTextStyle(parcel);
        }

        @Override
        public CaptionTextStyle[] newArray(int i) {
            return new CaptionTextStyle[i];
        }
    };
}
