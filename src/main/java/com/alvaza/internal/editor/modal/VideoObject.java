/*
 * Models a video clip whose settings live in native data slots and flag bits, several setters
 * recording a change key through changeTracker. Speed is either a fixed value packed into slot 19
 * by setSpeed or a SpeedCurvePoint curve that updateSpeedCurve encodes against the unsped clip
 * length; computeDuration(false) reports the encoded length while a curve is set. setClipTime and
 * setMaxDuration re-encode the curve because its input length changes. Clip points are two
 * parallel native arrays, a packed rect in array 0 and a time in array 1, and Parcel round trips
 * write the superclass state first, then these pairs.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.SpeedCurvePoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.media2.SpeedCurve;

public class VideoObject extends ImageObject {
    private List speedCurvePoints;
    private long speedCurveDuration;

    private VideoObject() {

    }

    @Override
    public int computeDuration(boolean withoutSpeed) {
        // Passing true, or having no curve points, defers to the superclass length; otherwise the
        // encoded curve length is returned.
        return (withoutSpeed || speedCurvePoints == null || speedCurvePoints.size() <= 0) ? super.computeDuration(withoutSpeed) : (int) speedCurveDuration;
    }

    @Override
    public final VideoObject setImageData(byte[] bArr, int i, int i2) {
        throw new IllegalAccessError("Unsupport method `setMediaSourceBytes`");
    }

    @Override
    public M clone() {
        return new VideoObject(this);
    }

    public VideoObject setReverse(boolean z) {
        if (z) {
            addFlags(4194304);
        } else {
            clearFlags(4194304);
        }
        return this;
    }

    public void setLoop(boolean loop) {
        if (loop) {
            addFlags(32);
        } else {
            clearFlags(32);
        }

    }

    public void setMuted(boolean muted) {
        // Change key 2 is recorded only when the muted bit actually changes.
        if (muted != hasFlags(4)) {
            if (muted) {
                addFlags(4);
            } else {
                clearFlags(4);
            }
            changeTracker.addKey(2);
        }
    }

    /**
     * i is the max duration, i2 end seconds and i3 start seconds. Mix factor starts at 100 and
     * audio factor at 0.
     */
    public VideoObject(int i, int i2, int i3) {
        setMaxDuration(i);
        setEndSeconds((float) i2);
        setStartSeconds((float) i3);
        setMixFactor(100);
        setAudioFactor(0);
    }

    public int queryFeature(int i, boolean z) {
        Long l = (Long) native_applyFeature(M.FLAG_CUSTOM, i, z ? 1 : 0, null);
        // A null result from the native call returns the input i unchanged.
        return l != null ? l.intValue() : i;
    }

    public boolean setSpeedCurve(List list) {
        ArrayList points = null;
        if (list != null && list.size() > 0) {
            for (SpeedCurvePoint point : (List<SpeedCurvePoint>) list) {
                // One time factor outside 0 to 1 rejects the whole list and also drops any
                // existing curve. A null or empty list clears the curve and returns true.
                if (point.timeFactor < 0.0f || point.timeFactor > 1.0f) {
                    this.speedCurvePoints = null;
                    updateSpeedCurve();
                    return false;
                }
            }
            points = new ArrayList(list);
        }
        this.speedCurvePoints = points;
        updateSpeedCurve();
        return true;
    }

    @Override
    public boolean setSpeed(float f) {
        return setSpeed(f, false);
    }

    public ClipPoint getClipPoint(int i) {
        return new ClipPoint(new RectF(unpackRect(native_getArrayData(0, i))), (int) native_getArrayData(1, i));
    }

    public boolean setAudioFactor(int i) {
        if (i < 0 || i > 2) {
            return false;
        }
        // The factor goes into the high 32 bits of slot 20 and the low 32 bits are kept, so factor
        // 2 adds 0x200000000. getAudioFactor reads slot 18, which setMixFactor writes, not slot
        // 20.
        native_setData(20, (((long) i) << 32) | (native_getLong(20) & 4294967295L));
        return true;
    }

    public void setMixFactor(int i) {
        native_setData(18, (long) i);
    }

    @Override
    protected void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        int readInt = parcel.readInt();
        for (int i = 0; i < readInt; i++) {
            // Appends each (rect, time) pair in the order writeToParcel wrote them after the
            // count.
            native_setArrayData(0, -1, parcel.readLong());
            native_setArrayData(1, -1, parcel.readLong());
        }
    }

    @Override
    public boolean setClipTime(int i, int i2) {
        try {
            return super.setClipTime(i, i2);
        } finally {
            // The finally block re-encodes the curve even when the superclass call returns false
            // or throws, because the curve depends on the clip length.
            updateSpeedCurve();
        }
    }

    public VideoObject(VideoObject videoObject) {
        super(videoObject);
    }

    public void setAudioShape(int filterType, AudioObject.CurveShape curveShape) {
        AudioObject.applyShape(this, curveShape);
        // filterType goes above the low byte of slot 22 and the current low byte is kept. Example: filterType = 3
        // with low byte 5 stores 0x305.
        native_setData(22, (((long) filterType) << 8) | getAudioFactorValue());
    }

    public VideoObject(String str, int i, int i2, int i3, boolean z) {
        this(i, i2, i3);
        setPath(str);
        if (pathMissing) {
            setFlagged(false);
        } else {
            setFlagged(z);
        }
    }

    public boolean setRotation(byte b) {
        if (b < 0 || b > 4) {
            return false;
        }
        // b replaces the low byte of slot 22, which getAudioFactorValue reads. The bits above it,
        // read by getFilterType, are kept.
        native_setData(22, (((long) getFilterType()) << 8) | ((long) b));
        return true;
    }

    public void setSpeedCurveData(byte[] bArr) {
        // Slot 65545 also receives the mix-factor curve from setMixFactorPoints, which passes null
        // when its list is empty.
        native_setData(65545, bArr);
        changeTracker.addKey(9);

    }

    public boolean setSpeed(float f, boolean isSlow) {
        // The check also rejects NaN, since both comparisons are false for it.
        if (!(f >= 0.1 && f <= 100.0f)) {
            return false;
        }
        float oldSpeed = this.getSpeed();
        boolean oldSlow = (native_getLong(19) >> 16 & 1) == 1;
        // Bit 16 holds the slow flag, the low 16 bits the speed in hundredths.
        native_setData(19, (isSlow ? 1L : 0L) << 16 | (int) (100.0f * f) & 0xffff);
        // A fixed speed drops any curve, and key 4 is recorded only when the speed or the slow
        // flag changed.
        speedCurvePoints = null;
        speedCurveDuration = 0;
        if (oldSpeed != f || oldSlow != isSlow)
            changeTracker.addKey(4);
        return true;
    }

    private void updateSpeedCurve() {
        long sc = speedCurveDuration;
        if (speedCurvePoints != null && speedCurvePoints.size() > 0) {
            long[] p = new long[]{0};
            // Encodes against computeDuration(true), the unsped length, because
            // computeDuration(false) would return speedCurveDuration itself. The encoder returns
            // the new curve length through p[0].
            byte[] d = SpeedCurve.encode(speedCurvePoints, computeDuration(true), p, false);
            native_setData(65544, d);
            speedCurveDuration = p[0];
        } else {
            speedCurveDuration = 0;
        }
        // Key 4 is recorded only when the curve length changed.
        if (sc != speedCurveDuration)
            changeTracker.addKey(4);
    }

    @Override
    protected Rect getCurrentCropRect() {
        Rect rect = getCropRect();
        // An empty crop rect falls back to the first clip point's rect, rounded into the same Rect
        // object.
        if (rect.isEmpty() && getClipPointCount() > 0) {
            getClipPoint(0).rect.round(rect);
        }
        return rect;
    }

    public int getFilterType() {
        return (int) (native_getLong(22) >> 8);
    }

    public byte getAudioFactorValue() {
        return (byte) ((int) (native_getLong(22) & 255));
    }

    @Override
    public void setMaxDuration(int i) {
        super.setMaxDuration(i);
        updateSpeedCurve();
    }

    public int getClipPointCount() {
        return native_getArrayDataSize(0);
    }

    public VideoObject setCropOffset(int i, int i2) {
        // Offsets outside 0 to 65534 are skipped without notice, yet key 9 is still recorded. A
        // kept offset replaces the high 32 bits of slot 9 or 10, so 100 adds 100 << 32.
        if (i >= 0 && i < 65535) {
            native_setData(9, (((long) i) << 32) | (native_getLong(9) & 4294967295L));
        }
        if (i2 >= 0 && i2 < 65535) {
            native_setData(10, (native_getLong(10) & 4294967295L) | (((long) i2) << 32));
        }
        changeTracker.addKey(9);
        return this;
    }

    public int getSourceWidth() {
        return (int) native_getLong(M.FLAG_FIT);
    }

    public float getSourceDuration() {
        // The slot value is divided by 1000, so 2500 reads as 2.5.
        return ((float) native_getLong(M.FLAG_CROP)) / 1000.0f;
    }

    public int getAudioFactor() {
        return native_getInteger(18);
    }

    public boolean isSpeedCurveEnabled() {
        // Reads bit 32768, the same bit that setFlagged sets and clears.
        return hasFlags(32768);
    }

    @Override
    protected int getMediaType() {
        return 3;
    }

    @Override
    public void setFlag8(boolean z) {
        super.setFlag8(z);
        changeTracker.addKey(9);
    }


    /**
     * The mix factor of the sound over the clip, as curve points (time factor 0..1, factor).
     */
    public void setMixFactorPoints(List points) {
        setSpeedCurveData(points == null || points.isEmpty() ? null
                : SpeedCurve.encode(points, computeDuration(true), new long[1], false));
    }

    public void setLooping(boolean z) {
        if (z) {
            addFlags(16);
        } else {
            clearFlags(16);
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "%s,speed(%.3f),factor(%d)", new Object[]{super.toString(), Float.valueOf(getSpeed()), Integer.valueOf(getAudioFactor())});
    }

    public VideoObject setFlagged(boolean z) {
        if (z) {
            addFlags(32768);
        } else {
            clearFlags(32768);
        }
        return this;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);

        int clipPointCount = getClipPointCount();
        parcel.writeInt(clipPointCount);
        for (int i2 = 0; i2 < clipPointCount; i2++) {
            parcel.writeLong(native_getArrayData(0, i2));
            parcel.writeLong(native_getArrayData(1, i2));
        }
    }

    public static final Creator<VideoObject> CREATOR = new Creator<VideoObject>() {
        @Override
        public VideoObject createFromParcel(Parcel parcel) {
            // Uses the private empty constructor and fills the object from the parcel, since no
            // constructor here takes a Parcel.
            VideoObject object = new VideoObject();
            object.readFromParcel(parcel);
            return object;
        }

        @Override
        public VideoObject[] newArray(int i) {
            return new VideoObject[i];
        }
    };

    /**
     * Pairs a rect with a time. The Parcel constructor reads them in the order writeToParcel
     * writes them.
     */
    public static class ClipPoint implements Parcelable {
        public final RectF rect;
        public final int time;

        public ClipPoint(RectF rectF, int i) {
            this.rect = rectF;
            this.time = i;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeParcelable(this.rect, i);
            parcel.writeInt(this.time);
        }


        protected ClipPoint(Parcel parcel) {
            this.rect = parcel.readParcelable(Rect.class.getClassLoader());
            this.time = parcel.readInt();
        }

        public static final Creator<ClipPoint> CREATOR = new Creator<ClipPoint>() {
            @Override
            public ClipPoint createFromParcel(Parcel source) {
                return new ClipPoint(source);
            }

            @Override
            public ClipPoint[] newArray(int size) {
                return new ClipPoint[size];
            }
        };
    }
}
