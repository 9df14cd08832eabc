/*
 * Holds one named shader uniform as either a color or a list of keyframe values, and pushes it
 * into a VisualM.FilterParams through build. A color other than Integer.MIN_VALUE takes precedence
 * over the frames. Otherwise two frames become a PointF, and one frame becomes an int or a float
 * depending on type. The second build overload pairs this parameter with a following one so both
 * values go into one put call. Parcel support writes a tagged, versioned layout but still reads
 * untagged data, and each Frame copies itself through a Parcel round trip.
 */
package com.alvaza.models;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;

public class UniformParam implements Parcelable {

    /**
     * mark is derived from paramName in the constructor, but readFromParcel overwrites it with
     * whatever value was stored.
     */
    private String mark, paramName, type;
    private ArrayList<Frame> frameArray = new ArrayList<>();
    /**
     * Integer.MIN_VALUE is the "no color" sentinel that both build overloads check and that copy
     * and the Parcel layout carry over.
     */
    private int nColor = Integer.MIN_VALUE;

    public UniformParam(String param, String type) {
        paramName = param;
        this.type = type;
        // TextUtils.isEmpty covers both null and "", so neither reaches hashCode; both get the
        // literal "mark".
        if (TextUtils.isEmpty(param)) {
            mark = "mark";
        } else {
            mark = String.valueOf(param.hashCode());
        }
    }

    public void addFrame(Frame frame) {
        this.frameArray.add(frame);
    }

    /**
     * Nothing is put when there is no color and frameArray is empty. With three or more frames
     * only the first is used as a scalar, e.g. frames 0.2, 0.5, 0.9 with type "float" put 0.2.
     */
    public void build(VisualM.FilterParams params) {
        if (nColor == Integer.MIN_VALUE) {
            if (frameArray.size() > 0) {
                if (frameArray.size() == 2) {
                    params.putPointF(paramName, new PointF(frameArray.get(0).value,
                            frameArray.get(1).value));
                } else {
                    // Any type other than exactly "int", including null, is written as a float;
                    // the int cast truncates, so 2.9 becomes 2.
                    if ("int".equals(type)) {
                        params.putInt(paramName, (int) frameArray.get(0).value);
                    } else {
                        params.putFloat(paramName, frameArray.get(0).value);
                    }
                }
            }
        } else {
            params.putInt(paramName, nColor);
        }
    }

    /**
     * Goes through the three-argument constructor, so mark is recomputed from paramName rather
     * than copied. Each Frame is duplicated by its Parcel round trip, which does not carry the
     * tag, so the tag object is set afterwards and shared by reference.
     */
    public UniformParam copy() {
        UniformParam copy = new UniformParam(paramName, type,
                nColor);
        if (frameArray.size() > 0) {
            for (Frame f : frameArray) {
                Frame tmp = f.copy();
                tmp.setTAG(f.getTAG());
                copy.addFrame(tmp);
            }
        }
        return copy;
    }

    public int getColor() {
        return nColor;
    }

    /**
     * Returns the live list, so callers that add or remove frames change what build sends.
     */
    public ArrayList<Frame> getFrameArray() {
        return frameArray;
    }

    public String getMark() {
        return mark;
    }

    public String getParamName() {
        return paramName;
    }

    public String getType() {
        return type;
    }

    /**
     * Restores every frame's value to the defaultValue captured when that frame was created.
     */
    public void onReset() {
        if (frameArray.size() > 0) {
            for (Frame f : frameArray)
                f.onReset();
        }
    }


    public static final Parcelable.Creator<UniformParam> CREATOR =
            new Parcelable.Creator<UniformParam>() {
                @Override
                public UniformParam createFromParcel(Parcel source) {
                    return new UniformParam(source);
                }

                @Override
                public UniformParam[] newArray(int size) {
                    return new UniformParam[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    protected UniformParam(Parcel in) {
        readFromParcel(in);
    }

    /**
     * New data starts with FLAG_TAG, a version int and the color; untagged data starts directly
     * with mark. Tagged data with a version below FLAG_VERSION_2 skips the color and leaves nColor
     * as it was, which is MIN_VALUE for a freshly constructed object.
     */
    public void readFromParcel(Parcel in) {
        final int pos = in.dataPosition();
        final String tag = in.readString();
        //带版本标记的数据才包含颜色值，旧数据则回退读取位置
        if (FLAG_TAG.equals(tag)) {
            final int version = in.readInt();
            if (version >= FLAG_VERSION_2) {
                nColor = in.readInt();
            }
        } else {
            in.setDataPosition(pos);
        }
        mark = in.readString();
        paramName = in.readString();
        type = in.readString();
        // The field order here must match writeToParcel exactly, because Parcel reads are
        // positional.
        frameArray = in.createTypedArrayList(Frame.CREATOR);
    }

    public void setColor(int color) {
        nColor = color;
    }

    private static final int FLAG_VERSION_2 = 0x02;
    private static final String FLAG_TAG = "231012UniformParam";

    /**
     * Always writes FLAG_VERSION_2 with the color, even when nColor holds the MIN_VALUE sentinel,
     * so a reader restores the same sentinel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(FLAG_TAG);
        dest.writeInt(FLAG_VERSION_2);
        dest.writeInt(nColor);
        dest.writeString(mark);
        dest.writeString(paramName);
        dest.writeString(type);
        dest.writeTypedList(frameArray);
    }

    @Override
    public String toString() {
        return "UniformParam{" +
                " hash='" + hashCode() + '\'' +
                ", mark='" + mark + '\'' +
                ", paramName='" + paramName + '\'' +
                ", type='" + type + '\'' +
                ", frameArray=" + frameArray +
                ", nColor=" + nColor +
                '}';
    }

    public UniformParam(String param, String type, int color) {
        this(param, type);
        nColor = color;
    }

    /**
     * The next parameter's values are sent alongside this one only when its frame count matches
     * the chosen form: two frames for a PointF pair, one frame for a scalar pair. Otherwise the
     * single-value put from build(params) is used, e.g. this with 2 frames and next with 1 frame
     * puts only this PointF.
     */
    public void build(VisualM.FilterParams params, UniformParam next) {
        if (nColor == Integer.MIN_VALUE) {
            if (frameArray.size() > 0) {
                if (frameArray.size() == 2) {
                    if (next != null && next.frameArray.size() == 2) {
                        params.putPointF(
                                paramName,
                                new PointF(frameArray.get(0).value,
                                        frameArray.get(1).value),
                                new PointF(next.frameArray.get(0).value,
                                        next.frameArray.get(1).value));
                    } else {
                        params.putPointF(paramName, new PointF(frameArray.get(0).value,
                                frameArray.get(1).value));
                    }
                } else {
                    if ("int".equals(type)) {
                        if (next != null && next.frameArray.size() == 1) {
                            params.putInt(paramName,
                                    (int) frameArray.get(0).value,
                                    (int) next.frameArray.get(0).value);
                        } else {
                            params.putInt(paramName, (int) frameArray.get(0).value);
                        }
                    } else {
                        if (next != null && next.frameArray.size() == 1) {
                            params.putFloat(paramName, frameArray.get(0).value, next.frameArray.get(0).value);
                        } else {
                            params.putFloat(paramName, frameArray.get(0).value);
                        }
                    }
                }
            }
        } else {
            // With next null the same color is passed twice; otherwise next.nColor is passed
            // whatever its value.
            params.putInt(paramName, nColor, next != null ? next.nColor : nColor);
        }
    }

    public static class Frame implements Parcelable {
        /**
         * time is stored and parceled but not read by either build method.
         */
        public float time, value;
        /**
         * Captured from the initial value and preserved through copy and parceling, so onReset can
         * restore it.
         */
        private float defaultValue;

        public Frame(float time, float value) {
            this.time = time;
            this.value = value;
            this.defaultValue = value;
        }

        /**
         * Serializes into a pooled Parcel, rewinds to position 0 so the Parcel constructor reads
         * from the start, and recycles the Parcel after reading; tag is not part of the written
         * data.
         */
        public Frame copy() {

            Parcel p = Parcel.obtain();
            writeToParcel(p, 0);
            p.setDataPosition(0);
            Frame temp = new Frame(p);
            p.recycle();
            return temp;
        }

        public float getDefaultValue() {
            return defaultValue;
        }

        public Object getTAG() {
            return tag;
        }

        public void onReset() {
            this.value = defaultValue;
        }

        public void setTAG(Object tag) {
            this.tag = tag;
        }

        private Object tag;

        @Override
        public String toString() {
            return "Frame{" +
                    "time=" + time +
                    ", value=" + value +
                    ", defaultValue=" + defaultValue +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(time);
            dest.writeFloat(value);
            dest.writeFloat(defaultValue);
        }

        public static final Parcelable.Creator<Frame> CREATOR =
                new Parcelable.Creator<Frame>() {
                    @Override
                    public Frame createFromParcel(Parcel source) {
                        return new Frame(source);
                    }

                    @Override
                    public Frame[] newArray(int size) {
                        return new Frame[size];
                    }
                };

        /**
         * Reads the three floats in the same order that writeToParcel writes them.
         */
        protected Frame(Parcel in) {
            this.time = in.readFloat();
            this.value = in.readFloat();
            this.defaultValue = in.readFloat();
        }
    }
}
