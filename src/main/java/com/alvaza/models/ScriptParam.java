/*
 * Carries one named effect parameter and hands it to VisualM.FilterParams. The value is a packed
 * color, a string, or a list of keyframes whose first one or two values are used. build picks
 * exactly one of these in a fixed order, and its two-argument form also passes a starting value
 * taken from another ScriptParam. The karaoke colors and flag are stored and parceled, but build
 * does not read them. Parceling writes a labelled, versioned record, and the reader accepts both
 * labelled and older unlabelled records; copy duplicates each frame and keeps its tag.
 */
package com.alvaza.models;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;

/**
 * 脚本封装参数类
 */
public class ScriptParam implements Parcelable {
    /**
     * Keyframes in insertion order. build reads the first entry as the scalar or x value and, when
     * there are exactly two, the second entry as y.
     */
    private ArrayList frameArray = new ArrayList();
    private String mark;
    private String paramName;
    private String type;

    private String value;
    /**
     * Integer.MIN_VALUE means no color is set. Any other value makes both build methods send this
     * int and skip type, value and frames. A color whose packed value equals Integer.MIN_VALUE
     * therefore cannot be told apart from unset.
     */
    private int color = Integer.MIN_VALUE;

    private boolean kok = false; // 是否K歌
    /**
     * Default karaoke color as an ARGB int: opaque blue.
     */
    private int ktvColor = 0xFF0000FF;
    private int ktvOutlineColor;
    private int ktvShadowColor;

    /**
     * The mark is derived from the name: a null or empty name gives the literal "mark", otherwise
     * the decimal String.hashCode, e.g. "a" gives "97". Equal names therefore share a mark.
     */
    public ScriptParam(String paramName, String type) {
        this.paramName = paramName;
        this.type = type;
        if (TextUtils.isEmpty(paramName)) {
            mark = "mark";
        } else {
            mark = String.valueOf(paramName.hashCode());
        }
    }

    public ScriptParam(String paramName, String type, int color) {
        this(paramName, type);
        this.color = color;
    }

    /**
     * Appends without checking for duplicates and returns this so calls can be chained.
     */
    public ScriptParam addFrame(Frame frame) {
        frameArray.add(frame);
        return this;
    }

    /**
     * Checks run in this order: a set color wins; then type "string" sends value even if it is
     * null; then an empty frame list sends nothing. Exactly two frames become a PointF whatever
     * the type; any other count uses only the first frame.
     */
    public void build(VisualM.FilterParams params) {
        Log.e("ScriptParam", "build: " + paramName + " ," + frameArray);
        if (color != Integer.MIN_VALUE) {
            params.putInt(paramName, color);
            return;
        }
        if ("string".equals(type)) {
            Log.e("ScriptParam", "build: " + type + " >" + paramName + " >" + value + " " + frameArray);
            params.putString(paramName, value);
            return;
        }
        if (frameArray.isEmpty()) {
            return;
        }
        if (frameArray.size() == 2) {
            params.putPointF(paramName, new PointF(((Frame) frameArray.get(0)).value, ((Frame) frameArray.get(1)).value));
        } else if ("int".equals(type)) {
            // The cast truncates toward zero, so a frame value of 2.9 is sent as 2 and -2.9 as -2.
            params.putInt(paramName, (int) (((Frame) frameArray.get(0)).value));
        } else {
            params.putFloat(paramName, ((Frame) frameArray.get(0)).value);
        }

    }

    /**
     * 按当前参数值与起始参数值构建参数
     *
     * @param params          目标参数
     * @param fromScriptParam 起始参数，可为null
     */
    public void build(VisualM.FilterParams params, ScriptParam fromScriptParam) {
        int color = this.color;
        if (color != Integer.MIN_VALUE) {
            // Without a start parameter the start color equals the end color. A start parameter
            // whose color is unset passes Integer.MIN_VALUE through unchanged.
            int fromColor = fromScriptParam != null ? fromScriptParam.color : color;
            params.putInt(paramName, color, fromColor);
            return;
        }

        if ("string".equals(type)) {
            params.putString(paramName, value);
            return;
        }
        if (frameArray.isEmpty()) {
            return;
        }
        if (frameArray.size() == 2) {
            // The start point is used only when the other parameter also has exactly two frames;
            // any other count falls back to the single-value call.
            if (fromScriptParam != null && fromScriptParam.frameArray.size() == 2) {
                params.putPointF(paramName, new PointF(((Frame) frameArray.get(0)).value, ((Frame) frameArray.get(1)).value),
                        new PointF(((Frame) fromScriptParam.frameArray.get(0)).value, ((Frame) fromScriptParam.frameArray.get(1)).value));
            } else {
                params.putPointF(paramName, new PointF(((Frame) frameArray.get(0)).value, ((Frame) frameArray.get(1)).value));
            }
        } else if ("int".equals(type)) {
            // Here the start value needs exactly one frame; a start parameter with zero, two or
            // more frames is ignored.
            if (fromScriptParam != null && fromScriptParam.frameArray.size() == 1) {
                params.putInt(paramName, ((int) (((Frame) frameArray.get(0)).value)), ((int) (((Frame) fromScriptParam.frameArray.get(0)).value)));
            } else {
                params.putInt(paramName, ((int) (((Frame) frameArray.get(0)).value)));
            }
        } else {
            if (fromScriptParam != null && fromScriptParam.frameArray.size() == 1) {
                params.putFloat(paramName, ((Frame) frameArray.get(0)).value, ((Frame) fromScriptParam.frameArray.get(0)).value);
            } else {
                params.putFloat(paramName, ((Frame) frameArray.get(0)).value);
            }
        }


    }

    public ScriptParam copy() {
        // Built through the constructor, so the copy's mark is recomputed from paramName rather
        // than taken from this object.
        ScriptParam param = new ScriptParam(paramName, type, color);
        param.value = value;
        param.ktvColor = ktvColor;
        param.ktvOutlineColor = ktvOutlineColor;
        param.ktvShadowColor = ktvShadowColor;
        param.kok = kok;
        if (!frameArray.isEmpty()) {
            for (Object obj : frameArray) {
                Frame frame = (Frame) obj;
                Frame frame1 = frame.copy();
                // Frame.copy goes through a Parcel, which does not carry the tag, so the same tag
                // object is attached again.
                frame1.setTAG(frame.getTAG());
                param.addFrame(frame1);
            }
        }
        return param;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getColor() {
        return color;
    }

    public ArrayList<Frame> getFrameArray() {
        return frameArray;
    }

    public int getKtvColor() {
        return ktvColor;
    }

    public int getKtvOutlineColor() {
        return ktvOutlineColor;
    }

    public int getKtvShadowColor() {
        return ktvShadowColor;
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

    public boolean isKok() {
        return kok;
    }

    /**
     * Puts every frame's value back to the default it got when it was constructed or read from a
     * parcel.
     */
    public void onReset() {
        if (frameArray.size() > 0) {
            for (Object obj : frameArray) {
                Frame frame = (Frame) obj;
                frame.onReset();
            }
        }
    }

    /**
     * The label and version header is optional. Fields are read from the newest version down,
     * which matches the order writeToParcel uses. Version 4 reads the karaoke fields, value and
     * color; version 3 skips the karaoke fields; version 2 reads only color; lower versions read
     * none of them. Any field not read keeps its current value.
     */
    public void readFromParcel(Parcel in) {
        final int start = in.dataPosition();
        String label = in.readString();
        if ("240726ScriptParam".equals(label)) {
            int version = in.readInt();
            if (version >= 4) {
                ktvColor = in.readInt();
                ktvOutlineColor = in.readInt();
                ktvShadowColor = in.readInt();
                kok = in.readByte() != 0;
            }
            if (version >= 3) {
                value = in.readString();
            }
            if (version >= 2) {
                color = in.readInt();
            }
        } else {
            // No label means a record without a header, so rewind and read it from mark onward.
            in.setDataPosition(start);
        }
        mark = in.readString();
        paramName = in.readString();
        type = in.readString();
        // Replaces the list instance, so a list obtained earlier from getFrameArray no longer
        // reflects this object.
        frameArray = in.createTypedArrayList(Frame.CREATOR);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setKok(boolean kok) {
        this.kok = kok;
    }

    public void setKtvColor(int ktvColor) {
        this.ktvColor = ktvColor;
    }

    public void setKtvOutlineColor(int ktvOutlineColor) {
        this.ktvOutlineColor = ktvOutlineColor;
    }

    public void setKtvShadowColor(int ktvShadowColor) {
        this.ktvShadowColor = ktvShadowColor;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "ScriptParam{" +
                "mark='" + mark + '\'' +
                ", paramName='" + paramName + '\'' +
                ", type='" + type + '\'' +
                ", frameArray=" + frameArray +
                ", mValue='" + value + '\'' +
                ", nColor=" + color +
                '}';
    }

    public static final Creator<ScriptParam> CREATOR = new Creator<ScriptParam>() {
        @Override
        public ScriptParam createFromParcel(Parcel in) {
            return new ScriptParam(in);
        }

        @Override
        public ScriptParam[] newArray(int size) {
            return new ScriptParam[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match readFromParcel exactly. A new field needs a higher
        // version and a matching version check in the reader.
        dest.writeString("240726ScriptParam");
        dest.writeInt(4);// ver
        dest.writeInt(ktvColor);
        dest.writeInt(ktvOutlineColor);
        dest.writeInt(ktvShadowColor);
        dest.writeByte((byte) (kok ? 1 : 0));
        dest.writeString(value);
        dest.writeInt(color);
        dest.writeString(mark);
        dest.writeString(paramName);
        dest.writeString(type);
        dest.writeTypedList(frameArray);
    }

    /**
     * Fields start from their initializers and are then overwritten by whatever the parcel holds.
     */
    protected ScriptParam(Parcel in) {
        readFromParcel(in);
    }

    /**
     * A keyframe holding a time and a current value, plus the value given at creation, which
     * onReset restores.
     */
    public static class Frame implements Parcelable {
        public float time;

        public float value;// 参数值
        private float defaultValue;// 默认值

        private Object tag;

        public Frame(float time, float value) {
            this.time = time;
            this.value = value;
            defaultValue = value;
        }

        public Frame copy() {
            // Round-trips through a temporary Parcel, which copies time, value and defaultValue
            // but not the tag. The Parcel is recycled after reading.
            Parcel dest = Parcel.obtain();
            writeToParcel(dest, 0);
            dest.setDataPosition(0);
            Frame frame = new Frame(dest);
            dest.recycle();
            return frame;
        }

        public float getDefaultValue() {
            return defaultValue;
        }

        public Object getTAG() {
            return tag;
        }

        public void onReset() {
            value = defaultValue;
        }

        public void setTAG(Object tag) {
            this.tag = tag;
        }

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

        protected Frame(Parcel in) {
            time = in.readFloat();
            value = in.readFloat();
            defaultValue = in.readFloat();
        }

        public static final Creator<Frame> CREATOR = new Creator<Frame>() {
            @Override
            public Frame createFromParcel(Parcel in) {
                return new Frame(in);
            }

            @Override
            public Frame[] newArray(int size) {
                return new Frame[size];
            }
        };
    }
}
