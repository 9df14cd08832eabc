/*
 * Builds a blend or mask visual from a main source plus a mix source, which is either a second
 * media path set at path index 1 or an MGroup. The blend type sits in the low 32 bits of array
 * value 3 and the blend mode in the high 32 bits; the mode is only written when the type is 4. The
 * group constructor creates a placeholder picture and passes the picture and group native handles
 * to array slot 2, indexes 1 and 2, and release zeroes both. Parcel writing and reading add the
 * picture and group after the base fields, each behind a presence byte.
 */
package com.alvaza.internal.editor.modal;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.BlendParameters;

public class BlendVisualM extends VisualM {

    /**
     * Ignores the given parameters and returns this unchanged.
     */
    @Override
    public VisualM setBlendParameters(BlendParameters blendParameters) {
        return this;
    }

    public static final Parcelable.Creator<BlendVisualM> CREATOR = new Creator<BlendVisualM>() {
        @Override
        public BlendVisualM createFromParcel(Parcel source) {
            BlendVisualM blend = new BlendVisualM();
            blend.readFromParcel(source);
            return blend;
        }

        @Override
        public BlendVisualM[] newArray(int size) {
            return new BlendVisualM[size];
        }
    };
    private ImageObject picture;
    private MGroup group2;

    /**
     * The copy shares the picture and group objects instead of duplicating them.
     */
    public BlendVisualM(BlendVisualM other) {
        super(other);
        picture = other.picture;
        group2 = other.group2;
    }

    /**
     * The type is set before the mode because setBlendMode checks the stored type.
     */
    public BlendVisualM(int id, int type) {
        setHeader(id, (byte[]) null);
        setBlendType(type);
        setBlendMode(0);
    }

    public BlendVisualM(String path, int duration, int xRatio, int yRatio) {
        this(path, duration, xRatio, yRatio, 2, null);
    }

    /**
     * Create a new specified type of mask effect.
     *
     * @param path     The resource path of the image or video.
     * @param duration Used to set the duration of the object.
     */
    public BlendVisualM(String path, int duration, int xRatio, int yRatio, int type) {
        this(path, duration, xRatio, yRatio, type, null);
    }

    /**
     * @param mixPath  Mixed Media Object Path
     * @param duration Used to set the duration of the object.
     * @param type     mask effect type
     */
    public BlendVisualM(String path, int duration, int xRatio, int yRatio, int type, String mixPath) {
        // setEndSeconds takes xRatio and setStartSeconds takes yRatio; the type is set before
        // setBlendMode so the mode check sees it.
        setMaxDuration(duration);
        setEndSeconds(xRatio);
        setStartSeconds(yRatio);
        setBlendType(type);
        setBlendMode(0);
        setPath(path);
        // With no main path, a placeholder picture named "Main_Picture" is created, which
        // setMaskKeyframe needs.
        if (null == path) {
            picture = new ImageObject();
            picture.setPath("Main_Picture");
        }
        // Types 4 and 5 need a mix source: an explicit mixPath, or else the main path reused with
        // mode 1, which is written only for type 4. When both are null, these types throw. Other
        // types throw only when both paths are null.
        switch (type) {
            case 4:
            case 5:
                if (mixPath != null) {
                    setPathAt(1, 0L, mixPath);
                    break;
                } else if (path == null) {
                    throw new IllegalArgumentException("Mix media path invalid.");
                } else {
                    setPathAt(1, 0L, path);
                    setBlendMode(1);
                    break;
                }
            default:
                if (path == null && mixPath == null) {
                    throw new IllegalArgumentException("Mix media path invalid.");
                }
                break;
        }
    }

    /**
     * For example, a stored 0x100000004 with type 5 gives 0x100000005.
     */
    private void setBlendType(int type) {
        // keep the high 32 bits, type goes into the low 32 bits
        final long low = (~0xFFFFFFFFL & getArrayValue(3)) | type;
        setArrayValue(3, low);
    }

    /**
     * Creating a Group Blend
     */
    public BlendVisualM(int type, MGroup mixGroup) {
        // A null group throws NullPointerException, and a group that already has a parent group
        // throws IllegalArgumentException.
        if (mixGroup == null) {
            throw new NullPointerException("Blend mix group  is null");
        } else if (mixGroup.getGroup() != null) {
            throw new IllegalArgumentException("Blend mix group can`t be child group.");
        }
        setMaxDuration(0);
        setEndSeconds(0);
        setStartSeconds(0);
        setBlendType(type);
        setBlendMode(0);
        setPath((String) null);
        picture = new ImageObject();
        picture.setPath("Main_Picture");
        group2 = mixGroup;
        // The group's timeline is reset to 0..0, and each SEO child has its main media turned off
        // before the handles are passed down.
        mixGroup.setTimeline(0, 0);
        for (int i = 0; i < group2.getChildCount(); i++) {
            final VisualM obj = group2.getChild(i);
            if (obj instanceof SEO) {
                ((SEO) obj).setMainMediaEnabled(false);
            }
        }
        native_setArrayData(2, 1, picture == null ? 0L : picture.m_lNativeHandle);
        native_setArrayData(2, 2, group2 == null ? 0L : group2.m_lNativeHandle);
    }


    private BlendVisualM() {
    }

    @Override
    public boolean setClipTime(int start, int end) {
        // Type 65536 refuses clip times entirely.
        if (getBlendType() == 65536) {
            throw new IllegalArgumentException("Not supported!");
        }
        return super.setClipTime(start, end);
    }

    /**
     * Returns the blend type.
     */
    public int getBlendType() {
        // The cast keeps the low 32 bits, which drops the mode.
        return (int) getArrayValue(3);
    }

    @Override
    public M clone() {
        return new BlendVisualM(this);
    }

    @Override
    public void setMaxDuration(int duration) {
        super.setMaxDuration(duration);
    }

    /**
     * Marks the picture as not enabled and sets its filter pointer. Returns false when no picture
     * exists, as when a main path was given.
     */
    public boolean setMaskKeyframe(int mixVideoTime, FilterParams params) {
        if (picture != null) {
            picture.setEnabledFlag(false);
            picture.setFilterPointer(mixVideoTime, params);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected int getMediaType() {
        return 6;
    }

    /**
     * @param mode Mix mode.
     */
    public void setBlendMode(int mode) {
        // For example, type 4 with mode 1 stores 0x100000004; for any other type the call does
        // nothing.
        if (getBlendType() == 4) {
            setArrayValue(3, (0xFFFFFFFFL & getArrayValue(3)) | ((long) mode << 32));
        }
    }

    public void setFlag16(boolean value) {
        if (value) {
            addFlags(0x10L);
        } else {
            clearFlags(0x10L);
        }
    }

    /**
     * Blend effects parameters - set the key color
     *
     * @param color Key color
     */
    public void setColorKey(int color) {
        // Only types 8 and 9 take a key color, stored at frame 0 both as the FilterParams value
        // and under "colorKey"; other types ignore the call.
        if (getBlendType() == 8 || getBlendType() == 9) {
            setFilterPointer(0, new FilterParams(color).putInt("colorKey", color));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match readFromParcel.
        super.writeToParcel(dest, flags);
        if (picture != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(picture, flags);
        } else {
            dest.writeByte((byte) 0);
        }
        if (group2 != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(group2, flags);
        } else {
            dest.writeByte((byte) 0);
        }
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        if (in.readByte() == 1) {
            picture = in.readParcelable(ImageObject.class.getClassLoader());
        }
        if (in.readByte() == 1) {
            group2 = in.readParcelable(MGroup.class.getClassLoader());
        }
    }

    @Override
    public void release() {
        // Both references and both native slots are cleared before the base release.
        picture = null;
        group2 = null;
        native_setArrayData(2, 1, 0L);
        native_setArrayData(2, 2, 0L);
        super.release();
    }

    @Override
    public boolean setTimeline(int start, int end) {
        // Throws only when both ends are positive and end comes before start, as with (5000,
        // 3000); a zero or negative end goes to the base unchecked.
        if (end > 0 && start > 0 && (end - start) < 0) {
            throw new IllegalArgumentException("Timeline range invalid!");
        }
        return super.setTimeline(start, end);
    }
}
