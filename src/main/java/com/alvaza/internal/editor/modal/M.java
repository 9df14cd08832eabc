package com.alvaza.internal.editor.modal;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.EditorLog;
import com.alvaza.internal.editor.utils.EditorUtils;

import keys.KeyHistory;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Locale;

/**
 * Most state lives in native slots, read and written by index.
 */
@SuppressWarnings("JniMissingFunction")
public abstract class M implements Parcelable {
    protected long m_lNativeHandle;
    /**
     * Shared by all instances, so callers reset it before use.
     */
    protected static Matrix transformMatrix = new Matrix();
    /**
     * MIN_VALUE marks the weight as unset.
     */
    private int sortWeight = Integer.MIN_VALUE;

    private String mimeType = "*/*";

    protected KeyHistory changeTracker = new KeyHistory();

    protected static int FLAG_FIT = 0x1000;
    protected static int FLAG_CROP = 0x1001;
    protected static int FLAG_STRETCH = 0x1002;
    protected static int FLAG_CUSTOM = 0x2000;

    private Object userData;
    private static float TIME_SCALE = 1000.0F;
    private static float POINT_SCALE = 100.F;

    private static native void native_init();

    static {
        // Loading this class fails unless the editor was initialized first.
        if (!EnhanceVideoEditor.isInitialized()) {
            throw new IllegalStateException("AlvaZa not initialized!");
        }
        native_init();
    }

    /**
     * Flags live in array entry 0. A negative stored value counts as no flags.
     */
    protected void addFlags(long flags) {
        setArrayValue(0, flags | Math.max(0, getArrayValue(0)));
    }

    protected boolean hasFlags(long flags) {
        return ((Math.max(0, getArrayValue(0)) & flags) == flags);
    }

    protected String getPathAt(int index) {
        byte[] data = native_getByteArray(index + 100);
        if (data != null) {
            return new String(data);
        }
        return null;
    }

    public boolean isSortWeightUnset() {
        return sortWeight == Integer.MIN_VALUE;
    }

    protected final int version;

    /**
     * Stored times are 1000 times the milliseconds that setPathAt received, and this returns
     * milliseconds. A negative value reads as 0.
     */
    protected long getTimeAt(int index) {
        long time = native_getArrayData(3, index);
        if (time < 0) {
            return 0;
        } else {
            return time / 1000;
        }
    }

    protected boolean resetNative(int flag) {
        int num = native_reset(flag);
        return num > 0;
    }

    public int getDuration() {
        return computeDuration(false);
    }

    protected int getStartSecondsInt() {
        return (int) getStartSeconds();
    }

    protected float getStartSeconds() {
        // Slot 2 packs the start in the low 32 bits (unsigned) and the end in the high 32 bits,
        // both in thousandths, so 2500 reads as 2.5.
        long value = native_getLong(2) & 0xFFFFFFFFL;
        return value / TIME_SCALE;
    }

    /**
     * Cover the frame at the hint ratio, so the rect may exceed w x h. For 1920x1080 and hint 1.0
     * it is 1920 wide with top -420 and bottom 1500.
     */
    public static void computeCropRect(float arHint, int w, int h, Rect outRect) {
        float ar = w / (float) h;
        int draw_width = w;
        int draw_height = h;
        if (ar > arHint)
            draw_width = w;
        else
            draw_width = Math.round((float) h * arHint);

        if (ar < arHint)
            draw_height = h;
        else
            draw_height = Math.round((float) w / arHint);

        outRect.left = (w - draw_width) / 2;
        outRect.right = outRect.left + draw_width;

        outRect.top = (h - draw_height) / 2;
        outRect.bottom = outRect.top + draw_height;
    }

    /**
     * Floors the exact float value to one decimal: 1.7777 gives 1.7 and -1.25 gives -1.3. NaN
     * passes through, while infinity makes BigDecimal throw NumberFormatException.
     */
    protected static float roundToTenth(final float val) {
        if (Float.isNaN(val))
            return val;
        BigDecimal bigA = new BigDecimal(val);
        return bigA.setScale(1, BigDecimal.ROUND_FLOOR).floatValue();
    }

    protected M() {
        version = 0;
        if (!EnhanceVideoEditor.isInitialized()) {
            throw new IllegalStateException("AlvaZa not initialized!");
        }
        // Calls the subclass getMediaType before the subclass constructor has run, so that method
        // must not rely on subclass fields.
        native_setup_t(getMediaType());
        setNativeId(this.hashCode());

        // Defaults are video volume 100, audio volume 100 and preview 0, with no change key.
        setLevels(100, 100, 0, false);
    }

    public M(M other) {
        version = 0;
        if (!EnhanceVideoEditor.isInitialized()) {
            throw new IllegalStateException("AlvaZa not initialized!");
        }
        // Copies native state only. Mime type, sort weight, user data and the change tracker keep
        // their defaults.
        native_setup(other);
        setNativeId(this.hashCode());
        native_setData(0, getMediaType());
    }

    /**
     * Four signed 16-bit fields, with left in the lowest. Values above 0x7FFF map back by
     * subtracting 0xFFFF, the inverse of packRect: -5 packs as 65530 and unpacks as -5.
     * Coordinates from -32767 to 32767 round-trip.
     */
    protected Rect unpackRect(long l) {
        Rect rect = new Rect();
        rect.left = (int) (l & 0xFFFF);
        if (rect.left > 0x7FFF) {
            rect.left = rect.left - 0xFFFF;
        }

        rect.top = (int) (l >> 16 & 0xFFFF);
        if (rect.top > 0x7FFF) {
            rect.top = rect.top - 0xFFFF;
        }

        rect.right = (int) (l >> 32 & 0xFFFF);
        if (rect.right > 0x7FFF) {
            rect.right = rect.right - 0xFFFF;
        }

        rect.bottom = (int) (l >> 48 & 0xFFFF);
        if (rect.bottom > 0x7FFF) {
            rect.bottom = rect.bottom - 0xFFFF;
        }

        return rect;
    }

    protected void clearFlags(long flags) {
        setArrayValue(0, ~(flags) & Math.max(0, getArrayValue(0)));
    }

    protected boolean syncToRenderer(long renderer) {
        // A negative result means failure; it is logged and false is returned.
        int ret = native_setData(FLAG_STRETCH, renderer);
        if (ret >= 0)
            return true;

        EditorLog.warn("AlvaZa(MediaObject)", "Sync renderer data failed, error: " + ret);
        return false;

    }

    protected void setNativeId(int id) {
        native_setData(1, id);
    }

    protected void setMaxDuration(int duration) {
        native_setData(3, duration);
    }

    public void resetSortWeight() {
        sortWeight = Integer.MIN_VALUE;
    }

    public void setSortWeight(int weight) {
        this.sortWeight = weight;
    }

    protected int getEndSecondsInt() {
        return (int) getEndSeconds();
    }

    protected float getEndSeconds() {
        long value = native_getLong(2) >> 32;
        return value / TIME_SCALE;
    }

    /**
     * Fit a rect of ratio arTarget inside the frame, passing the computed side through alignUp
     * with 2. For 1920x1080 and 1.0 the height stays 1080 and the width comes from alignUp(1080,
     * 2). addBorder grows each side by 2, moving left and top out by 1.
     */
    public static void computeFitRectEven(int width, int height, float arTarget, Rect r,
                                          boolean addBorder) {
        float ar = width / (float) height;
        int draw_width = width;
        int draw_height = height;
        if (arTarget > ar)
            draw_width = width;
        else
            draw_width = EditorUtils
                    .alignUp((int) Math.floor((float) height * arTarget), 2);

        if (arTarget < ar)
            draw_height = height;
        else
            draw_height = EditorUtils.alignUp(
                    (int) Math.floor(width / arTarget), 2);
        if (addBorder) {
            draw_width += 2;
            draw_height += 2;
        }

        r.left = (width - draw_width) / 2;
        r.right = r.left + draw_width;

        r.top = (height - draw_height) / 2;
        r.bottom = r.top + draw_height;

    }

    public static void computeFitRect(int width, int height, float arTarget, Rect r) {
       computeFitRectEven(width, height, arTarget, r, false);
    }

    protected long getArrayValue(int index) {
        return native_getArrayData(4, index);
    }

    /**
     * Negative input is ignored. The scaled value replaces only the low 32 bits, so the end is
     * kept.
     */
    protected void setStartSeconds(float value) {
        if (value >= 0) {
            final long lValue = (long) (value * TIME_SCALE);
            long all = native_getLong(2);
            all = (all >> 32) << 32;
            all = all | lValue;
            native_setData(2, all);
        }
    }

    /**
     * Negative input is ignored. Only the high 32 bits change, so the start is kept.
     */
    protected void setEndSeconds(float value) {
        if (value >= 0) {
            final long lValue = (long) (value * TIME_SCALE);
            long all = native_getLong(2);
            all = all & 0xFFFFFFFFL;
            all = all | (lValue << 32);
            native_setData(2, all);
        }
    }

    public M setFlagEnabled(boolean isEnabled) {
        native_setData(131072,
                changeTracker.serialize(isEnabled));
        return this;
    }

    /**
     * Always returns true. It writes and records change key 4 only when either end differs.
     */
    public boolean setTimeline(int startTime, int endTime) {
        if (getTimelineStart() != startTime || getTimelineEnd() != endTime) {
            native_setData(7, startTime);
            native_setData(8, endTime);
            changeTracker.addKey(4L);
        }
        return true;
    }

    // Clip length, never negative
    protected int computeDuration(boolean isCheckTime) {
        return Math.max(getClipEnd() - getClipStart(), 0);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public M setMimeType(String mime) {
        this.mimeType = mime;
        return this;
    }

    private native void native_finalize();


    private native void native_setup_t(int mediaType);

    private native void native_setup(M other);

    private native int native_reset(int flag);

    /**
     * x and y take 24 bits each, with negatives offset by 0xFFFFFF. Rotation takes 16 bits from
     * bit 48, with negatives offset by 0xFFFF. All values are in hundredths, so x 1.5 packs as
     * 150.
     */
    protected long packPoint(PointF pt, float rotate) {
        long x = (long) (pt.x * POINT_SCALE);

        if (x < 0)
            x += 0xFFFFFF;
        long y = (long) (pt.y * POINT_SCALE);
        if (y < 0)
            y += 0xFFFFFF;

        long r = (long) (rotate * POINT_SCALE);
        if (r < 0)
            r += 0xFFFF;

        return (x | (y << 24) | (r << 48));

    }

    public boolean setClipTime(int start, int end) {
        // Accepts start < end, or both 0. An end of 0 makes getClipEnd report the max duration.
        if (start < end || (start == end && start == 0)) {
            start = Math.min(start, getMaxDuration());
            end = Math.min(end, getMaxDuration());
            // Compared with the raw slot rather than getClipEnd, so a stored 0 stays distinct from
            // the max duration.
            int oldEnd = native_getInteger(6);
            if ((getClipStart() != start) || (oldEnd != end)) {
                native_setData(5, start);
                native_setData(6, end);
                changeTracker.addKey(4L);
            }
            return true;
        }

        return false;
    }

    /**
     * Must read in the order writeToParcel writes: mime type, sort weight, 22 native slots, paths
     * with times, array values, then the user data tag.
     */
    protected void readFromParcel(Parcel in) {
        mimeType = in.readString();
        sortWeight = in.readInt();
        int slots = 22;
        for (int i = 0; i < slots; i++) {
            native_setData(i, in.readLong());
        }
        int num = in.readInt();
        if (num > 0) {// path
            for (int i = 0; i < num; i++) {
                // Times arrive in milliseconds, and setPathAt scales them back up.
                setPathAt(i, in.readLong(), in.readString());
            }
        }
        num = in.readInt();
        if (num > 0) {// array
            for (int i = 0; i < num; i++) {
                setArrayValue(-1, in.readLong());
            }
        }
        // Tag 1 is Serializable and 2 is Parcelable. Any other tag leaves userData as it was.
        int tag = in.readByte();
        if (tag == 1) {// java
            userData = in.readSerializable();
        } else if (tag == 2) {// Android
            userData = in.readParcelable(this.getClass().getClassLoader());
        }

    }

    protected long packRect(Rect rect) {
        long result = 0;
        if (rect == null)
            return result;
        long left = rect.left;
        if (left < 0)
            left += 0xFFFF;
        long top = rect.top;
        if (top < 0)
            top += 0xFFFF;
        long right = rect.right;
        if (right < 0)
            right += 0xFFFF;
        long bottom = rect.bottom;
        if (bottom < 0)
            bottom += 0xFFFF;

        result = left | (top << 16) | (right << 32) | (bottom << 48);

        return result;
    }

    protected long packRectF(RectF rect) {
        // Each edge is rounded to the nearest integer before packing.
        Rect r = new Rect();
        r.set(Math.round(rect.left), Math.round(rect.top),
                Math.round(rect.right), Math.round(rect.bottom));
        return packRect(r);
    }

    protected void setArrayValue(int index, long num) {
        native_setArrayData(4, index, num);
    }

    protected M setOffsets(int x, int y) {
        // Replaces only the low 16 bits of slots 9 and 10. Values outside 0 to 0xFFFE are ignored.
        if (x >= 0x0 && x < 0xFFFF) {
            long all = native_getLong(9);
            all = (all >> 16 << 16) | x;
            native_setData(9, all);
        }
        if (y >= 0x0 && y < 0xFFFF) {
            long all = native_getLong(10);
            all = (all >> 16 << 16) | y;
            native_setData(10, all);

        }
        return this;
    }

    protected void setLevels(int volume_video, int volume_audio, int preview,
                             boolean isAutoSet) {
        long temp = native_getLong(9);
        // Out-of-range values keep the stored bits
        int previewBits = (preview < 0 || preview > 100) ? (int) (temp >> 24) : preview;
        int videoBits = (volume_video < 0 || volume_video > 100) ? (int) (temp >> 16 & 0xFFL) : volume_video;
        // Slot 9 keeps the offset in bits 0-15 and the high 32 bits. Video volume goes to bits
        // 16-23 and preview to bits from 24.
        native_setData(9, temp & 0xFFFFL | (temp >> 32 << 32 | previewBits << 24 | videoBits << 16));

        // Audio volume goes to bits from 16 in slot 10, keeping the offset and the high half.
        // Out-of-range values leave it unchanged.
        if (volume_audio >= 0x0 && volume_audio <= 100) {
            temp = native_getLong(10);
            temp = volume_audio << 16 | temp >> 32 << 32 | temp & 0xFFFFL;
            native_setData(10, temp);

        }

        if (isAutoSet)
            changeTracker.addKey(1L);
    }

    @Override
    public String toString() {
        return String
                .format(Locale.getDefault(),
                        "Media path:%s,sort weight:%d,clip time(%d,%d),timeline(%d,%d),duration(%d,#%d),%s",
                        getPath(), getSortWeight(), getClipStart(),
                        getClipEnd(), getTimelineStart(), getTimelineEnd(),
                        getDuration(), getMaxDuration(),
                        super.toString());
    }

    protected void setPath(String path) {
        setPathAt(0, 0, path);
    }

    protected boolean setPathAt(int index, long timeMs, String path) {
        // The time is always written at the requested index. An out-of-range index sends the path
        // to the last entry instead.
        boolean flag = (index >= 0) && (index < native_getArrayDataSize(3));
        long time = timeMs * 1000;
        native_setArrayData(3, index, time);
        if (!flag) {
            index = native_getArrayDataSize(3) - 1;
        }

        // Path slots are index + 100, so the limit keeps them below 65536. An empty path is stored
        // as null.
        boolean ret = false;
        // Path slots start at native index 100
        if (index < 65436) {
            path = EditorUtils.appendDisplayName(EnhanceVideoEditor.getAppContext(), path);
            if (native_setData(index + 100,
                    TextUtils.isEmpty(path) ? null : path.getBytes()) >= 0) {
                ret = true;
            }

        }

        return ret;
    }

    protected void setCropRects(Rect startRect, Rect endRect) {

        // A null or empty rect is stored as 0.
        long rectIn = 0;
        long rectOut = 0;

        if (startRect != null && !startRect.isEmpty())
            rectIn = packRect(startRect);
        native_setData(14, rectIn);

        if (endRect != null && !endRect.isEmpty())
            rectOut = packRect(endRect);
        native_setData(15, rectOut);
    }

    protected void setCropRectsF(RectF startRectF, RectF endRectF) {

        // Unlike setCropRects, only null stores 0; an empty rect is still packed.
        long rectIn = 0;
        long rectOut = 0;

        if (startRectF != null)
            rectIn = packRectF(startRectF);
        native_setData(14, rectIn);
        if (endRectF != null)
            rectOut = packRectF(endRectF);
        native_setData(15, rectOut);
    }

    protected final native byte[] native_getByteArray(int index);

    protected final native long native_getArrayData(int type, int index);

    protected final native int native_getArrayDataSize(int type);

    protected final native int native_setData(int index, byte[] data);

    protected final native int native_removeArrayData(int type);

    protected final native int native_setData(int index, long val);

    protected final native Object native_applyFeature(int index, long param2, long param3,
                                                      Object obj);

    protected final native void native_setArrayData(int type, int index, long num);

    protected final native long native_getLong(int index);

    protected final native int native_getInteger(int index);

    protected final native void native_setData(int i, int j);

    public int getNativeId() {
        return native_getInteger(1);
    }

    public void onPrepare() {

    }

    public void release() {
        // Native teardown runs only when a handle is set. finalize also calls this.
        if (m_lNativeHandle != 0) {
            native_finalize();
        }
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }

    @Override
    public abstract M clone();

    protected abstract int getMediaType();

    public int getMaxDuration() {
        return native_getInteger(3);
    }

    public String getPath() {
        return getPathAt(0);
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getNativeHandle() {
        return m_lNativeHandle;
    }

    public int getSortWeight() {
        return sortWeight;
    }

    public int getClipEnd() {
        // A stored 0 means the clip runs to the max duration.
        final int value = native_getInteger(6);
        return (value == 0 ? getMaxDuration() : value);
    }

    public void clearChanges() {
        changeTracker.clear();
    }

    public int getClipStart() {
        return native_getInteger(5);
    }

    public int getTimelineStart() {
        return native_getInteger(7);
    }

    public int getTimelineEnd() {
        return native_getInteger(8);
    }

    public boolean syncAll() {
        return resetNative(-1);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mimeType);
        dest.writeInt(sortWeight);
        int slots = 22;
        // 22 fixed native slots, matched by readFromParcel.
        for (int i = 0; i < slots; i++) {
            dest.writeLong(native_getLong(i));
        }
        int num = native_getArrayDataSize(3);
        dest.writeInt(num);
        if (num > 0) {// path
            for (int i = 0; i < num; i++) {
                dest.writeLong(getTimeAt(i));
                dest.writeString(getPathAt(i));
            }
        }
        num = native_getArrayDataSize(4);
        dest.writeInt(num);
        if (num > 0) {// array
            for (int i = 0; i < num; i++) {
                dest.writeLong(getArrayValue(i));
            }
        }
        // Serializable is checked first, so an object that is both types is written as
        // Serializable.
        if (userData instanceof Serializable) {
            dest.writeByte((byte) 1);
            dest.writeSerializable((Serializable) userData);
        } else if (userData instanceof Parcelable) {
            dest.writeByte((byte) 2);
            dest.writeParcelable((Parcelable) userData, flags);
        } else {
            dest.writeByte((byte) 0);
        }
    }

}
