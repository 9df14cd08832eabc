/*
 * Holds an audio clip's settings mostly in native data keys, packing small values into shared
 * longs. Key 19 holds the speed and a flag bit, key 20 holds the fade-in type, channel and
 * placement as three bytes, and key 22 holds the filter type with a fade-out byte. An optional
 * speed curve is encoded into key 65544 by refreshCurve, which also caches the curve's duration
 * for computeDuration. refreshCurve runs after setSpeedCurve, setClipTime and setMaxDuration.
 * Setters that change timing record keys in changeTracker, and the parcel form adds the cached
 * duration and curve list after the base fields.
 */
package com.alvaza.internal.editor.modal;

import android.os.Parcel;

import com.alvaza.models.SpeedCurvePoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.media2.SpeedCurve;
import garroro.ByteWriter;

/**
 * packet audio parameters
 */
public class AudioObject extends M {
    public static final Creator<AudioObject> CREATOR = new Creator<AudioObject>() {
        @Override
        public AudioObject createFromParcel(Parcel source) {
            AudioObject audio = new AudioObject();
            audio.readFromParcel(source);
            return audio;
        }

        @Override
        public AudioObject[] newArray(int size) {
            return new AudioObject[size];
        }
    };

    /**
     * Duration produced by encoding the speed curve, or 0 when there is none; computeDuration
     * returns it directly while a curve is set.
     */
    private long cachedDuration;
    /**
     * Speed curve points, or null when no curve is active; setSpeed clears it.
     */
    private List curvePoints;

    /**
     * Packs flagA into bits 0-7, channel into bits 8-15 and placement into bits 16-23. For example, (2,
     * 1, 0) gives 0x000102.
     */
    private void setChannelBits(int flagA, int channel, int placement) {
        native_setData(20, (long) (flagA | (channel << 8) | (placement << 16)));
    }

    /**
     * setMaxDuration runs refreshCurve, which finds no curve yet and leaves the cached duration at
     * 0. The new clip starts with mix factor 100, fade-in type 2 and flag 8 set through setMuted.
     */
    public AudioObject(String path, int length1) {
        setMaxDuration(length1);
        setPath(path);
        setMixFactor(100);
        setFadeInType(2);
        setMuted(true);
    }

    public AudioObject(AudioObject audioObject) {
        super(audioObject);
    }

    /**
     * Used by CREATOR, which fills the object from a parcel.
     */
    private AudioObject() {
    }

    @Override
    public M clone() {
        return new AudioObject(this);
    }

    @Override
    protected int getMediaType() {
        return 1;
    }

    @Override
    protected int computeDuration(boolean raw) {
        // A speed curve takes priority over the getSpeed() divisor. With a raw 10000 and
        // getSpeed() 2.0 the result is 5000. A value of 0 skips the division.
        if (!raw) {
            final List points = this.curvePoints;
            if (points != null && points.size() > 0) {
                return (int) cachedDuration;
            }
            if (getSpeed() != 0.0F) {
                return (int) (super.computeDuration(false) / getSpeed());
            }
        }
        return super.computeDuration(raw);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // Must mirror writeToParcel: the base fields, then the cached duration, then the curve
        // list loaded with the SpeedCurvePoint class loader.
        super.readFromParcel(in);
        cachedDuration = in.readLong();
        curvePoints = in.readArrayList(SpeedCurvePoint.class.getClassLoader());
    }

    /**
     * Chainable settings for an audio effect shape, serialized by writeTo into the bytes that
     * applyShape sends to native key 65538.
     */
    public static final class CurveShape {
        private CurvePoint[] points;
        private CurvePoint[] secondPoints;
        private String label;
        private double factorA = 1;
        private double factorB = 1;
        private double factorC = 1;
        /**
         * Both tables default to 31 zeros, and their setters ignore shorter arrays.
         */
        private int[] intTable = new int[31];
        private float[] floatTable = new float[31];
        private float volumeLimit;

        /**
         * Serialize the CurveShape to binary
         *
         * @param byteWriter written stream object
         */
        void writeTo(ByteWriter byteWriter) {
            // Layout is three doubles, a count and the points, a count and the second points, a
            // constant -1, the volume limit, both tables and then the label. A null or empty point
            // array is written as count 0 with no entries.
            byteWriter.writeDouble(this.factorA);
            byteWriter.writeDouble(this.factorB);
            byteWriter.writeDouble(this.factorC);
            if (this.points != null && this.points.length > 0) {
                byteWriter.writeInt(this.points.length);
                for (CurvePoint point : this.points) {
                    point.writeTo(byteWriter);
                }
            } else {
                byteWriter.writeInt(0);
            }
            if (this.secondPoints != null && this.secondPoints.length > 0) {
                byteWriter.writeInt(this.secondPoints.length);
                for (CurvePoint point : this.secondPoints) {
                    point.writeTo(byteWriter);
                }
            } else {
                byteWriter.writeInt(0);
            }
            byteWriter.writeInt(-1);
            byteWriter.writeFloat(volumeLimit);
            byteWriter.writeIntArray(intTable);
            byteWriter.writeFloatArray(floatTable);
            byteWriter.writeString(label);
        }

        public CurveShape setLabel(String label) {
            this.label = label;
            return this;
        }

        public CurveShape setVolumeLimit(float limit) {
            // Values outside 0.01..100 become 0, so 150 is stored as 0 while 0.5 stays 0.5.
            this.volumeLimit = (limit >= 0.01 && limit <= 100f) ? limit : 0f;
            return this;
        }

        public CurveShape setPoints(CurvePoint[] points) {
            this.points = points;
            return this;
        }

        public CurveShape setFloatTable(float[] floatTable) {
            // Copies the whole array, so one longer than 31 keeps its extra entries; a shorter or
            // null array leaves the current table in place.
            if (floatTable != null && floatTable.length >= 31) {
                this.floatTable = Arrays.copyOf(floatTable, floatTable.length);
            }
            return this;
        }

        public CurveShape setFactorB(double factorB) {
            this.factorB = factorB;
            return this;
        }

        public CurveShape setIntTable(int[] intTable) {
            if (intTable != null && intTable.length >= 31) {
                this.intTable = Arrays.copyOf(intTable, intTable.length);
            }
            return this;
        }

        public CurveShape setSecondPoints(CurvePoint[] value) {
            this.secondPoints = value;
            return this;
        }

        public static class CurvePoint {
            private float first;
            private float second;

            /**
             * Serialize the CurvePoint to binary
             *
             * @param writer written stream object
             */
            void writeTo(ByteWriter writer) {
                writer.writeFloat(first);
                writer.writeFloat(second);
            }

            /**
             * Set a point coordinate value.
             *
             * @param first  coordinate value x
             * @param second coordinate value y
             */
            public CurvePoint(float first, float second) {
                this.first = first;
                this.second = second;
            }
        }
    }

    /**
     * Speeds outside the range change nothing and return false; otherwise the speed is stored and
     * true is returned.
     */
    public boolean setSpeed(float speed, boolean isFading) {
        boolean applied = true;
        // Accepts 0.1..100. The value is stored as speed*100, truncated into the low 16 bits (1.5
        // -> 150, 100 -> 10000), with isFading at bit 16. Any speed curve is dropped, and change 4
        // is marked only when the value or the bit differs.
        if (speed < 0.1 || speed > 100f) {
            applied = false;
        } else {
            final float prev = getSpeed();
            // Bit 16 is read before the write, so a change to that bit alone still records change
            // key 4.
            final boolean hasMuted = ((native_getLong(19) >> 16) & 1) == 1;
            native_setData(19, Long.valueOf(isFading ? 1 << 16 : 0L) | (((int) (speed * 100f)) & 0xFFFF));
            curvePoints = null;
            cachedDuration = 0L;
            if (prev != speed || hasMuted != isFading) {
                changeTracker.addKey(4L);
            }
        }
        return applied;
    }

    static void applyShape(M dest, CurveShape shape) {
        // The writer comes from a pool and is recycled after use; a null shape sends null for the
        // key.
        final ByteWriter writer = ByteWriter.obtain();
        if (shape != null) {
            shape.writeTo(writer);
            dest.native_setData(65538, writer.toByteArray());
        } else
            dest.native_setData(65538, null);
        writer.recycle();
    }

    /**
     * Set audio effects mode and fade (in/out) type.
     *
     * @param audioObject set null to use default.
     * @see #setFade(byte)
     * @see #setFadeInType(int)
     */
    public void setShape(int filterType, CurveShape audioObject) {
        AudioObject.applyShape(this, audioObject);
        // filterType goes to bits 8 and up, and the current fade-out byte is kept in the low 8 bits.
        native_setData(22, ((long) filterType << 8) | getFadeOutFrames());

    }

    /**
     * Query the waveform of audio
     */
    public int[] getWaveform(float speed) {
        return AudioObject.fetchWaveform(this, speed);
    }

    /**
     * @param speed Playback speed for audio
     * @return Returns null on failure.
     */
    static int[] fetchWaveform(M audioObject, float speed) {
        // One parcel carries the speed in and the result out. The marshalled speed is written to
        // key 4096, then the same key's bytes are read back and unmarshalled into that parcel,
        // which is rewound to position 0.
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.writeFloat(speed);
            audioObject.native_setData(4096, parcel.marshall());
            final byte[] bytes = audioObject.native_getByteArray(4096);
            if (bytes != null) {
                parcel.unmarshall(bytes, 0, bytes.length);
                parcel.setDataPosition(0);
                // The reply is a count followed by that many floats, each scaled by 1000 and
                // truncated, so 0.4567 becomes 456. A missing reply or a count of 0 or less gives
                // null, and the parcel is recycled on every path.
                final int sum = parcel.readInt();
                if (sum > 0) {
                    final int[] array = new int[sum];
                    for (int i = 0, value; i < sum; i++) {
                        value = (int) (parcel.readFloat() * 1000.0F);
                        array[i] = value;
                    }
                    return array;
                }
            }
        } finally {
            parcel.recycle();
        }
        return null;
    }

    /**
     * Flag 8 marks the clip as muted.
     */
    public void setMuted(boolean mute) {
        if (mute) {
            addFlags(1 << 3);
        } else {
            clearFlags(1 << 3);
        }
    }

    /**
     * Repeats the sound to fill its timeline range.
     */
    public void setLoop(boolean loop) {
        if (loop) {
            addFlags(32);
        } else {
            clearFlags(32);
        }
    }

    /**
     * Only 0..4 are accepted, and the filter type in the upper bits is kept, so filter type 3 with
     * 2 gives 0x302. Out-of-range values write nothing and return false.
     */
    public boolean setFade(byte fadeOutFrames) {
        boolean applied;
        if (applied = (fadeOutFrames >= 0 && fadeOutFrames <= 4)) {
            native_setData(22, (((long) getFilterType()) << 8) | fadeOutFrames);
        }
        return applied;
    }

    /**
     * Set the mix factor of audio.
     */
    public void setMixFactor(int mixFactor) {
        native_setData(18, mixFactor);
    }

    @Override
    public void setPath(String path) {
        super.setPath(path);
    }

    /**
     * The raw bytes go to key 65545, and change key 1 is recorded.
     */
    public void setRawBytes(byte[] buf) {
        native_setData(65545, buf);
        changeTracker.addKey(1L);
    }

    /**
     * A null or empty list clears the curve and returns true. If any point's timeFactor is outside
     * 0..1, checking stops, the curve is cleared and false is returned; otherwise a copy of the
     * list is kept. Elements must be SpeedCurvePoint or the cast throws.
     */
    public boolean setSpeedCurve(List shape) {
        List<SpeedCurvePoint> list = null;
        boolean applied = true;
        if (shape != null && shape.size() > 0) {
            for (final Object obj : shape) {
                final SpeedCurvePoint point = (SpeedCurvePoint) obj;
                if (point.timeFactor < 0 || point.timeFactor > 1) {
                    applied = false;
                    break;
                }
            }
            if (applied) {
                list = new ArrayList<>(shape);
            }
        }
        curvePoints = list;
        refreshCurve();
        return applied;
    }

    private void refreshCurve() {
        // The old value is saved so change key 4 is recorded only when the cached duration
        // changes.
        final long cache = cachedDuration;
        if (curvePoints != null && curvePoints.size() > 0) {
            final long[] time = new long[1];
            // The raw duration is used because the non-raw path would return the cached curve
            // duration that is being recomputed here.
            final int duration = computeDuration(true);
            // encode writes a value into time[0], which becomes the cached duration.
            native_setData(65544, SpeedCurve.encode(curvePoints, duration, time, false));
            cachedDuration = time[0];
        } else {
            cachedDuration = 0L;
        }
        if (cache != cachedDuration) {
            changeTracker.addKey(4L);
        }
    }

    public int getFilterType() {
        // Everything above the low byte is the filter type, written by setShape and kept by
        // setFade.
        return (int) (native_getLong(22) >> 8);
    }

    /**
     * @see #setFade(byte)
     */
    public byte getFadeOutFrames() {
        return (byte) (native_getLong(22) & 0xFF);
    }

    public int getFlagA() {
        return (int) (native_getLong(20) & 0xFF);
    }

    /**
     * Reads bits 16-23, the position setChannelBits fills from placement. getChannel reads bits 8-15.
     * Callers pass getChannelPlacement() as placement to keep those bits in place.
     */
    public int getChannelPlacement() {
        return (int) ((native_getLong(20) >> 0x10) & 0xFF);
    }

    public int getChannel() {
        return (int) ((native_getLong(20) >> 8) & 0xFF);
    }

    public int getMixFactor() {
        return native_getInteger(18);
    }

    public float getSpeed() {
        // The low 16 bits hold the speed times 100, so 150 reads as 1.5. A stored 0 reads as 0.0,
        // and computeDuration then skips the division.
        return (native_getLong(19) & 0xFFFF) / 100f;
    }

    @Override
    public boolean setClipTime(int range1, int range2) {
        // The finally block re-encodes the curve for the new clip range even when the base call
        // throws; the base result is returned unchanged.
        try {
            return super.setClipTime(range1, range2);
        } finally {
            refreshCurve();
        }
    }

    public AudioObject setFadeInOut(int fadeInMs, int fadeOutMs) {
        // Stores the two values as offsets, then records change key 9.
        super.setOffsets(fadeInMs, fadeOutMs);
        changeTracker.addKey(9L);
        return this;
    }

    /**
     * 设置 音乐的时长
     */
    @Override
    public void setMaxDuration(int maxRange2) {
        // The curve is re-encoded because its encoding depends on the raw duration.
        super.setMaxDuration(maxRange2);
        refreshCurve();
    }

    /**
     * Set the channel select.
     *
     * @param channel Range from 0 to 2.
     */
    public AudioObject setChannel(int channel) {
        // Out-of-range channels become 0 instead of failing, and the fade-in type and placement
        // bytes are read back and kept.
        if (channel < 0 || channel > 2) {
            channel = 0;
        }
        setChannelBits(getFlagA(), channel, getChannelPlacement());
        return this;
    }

    /**
     * Set the channel placement.
     *
     * @param placement Range from 0 to 2.
     */
    public AudioObject setChannelPlacement(int placement) {
        // Same fallback to 0 as setChannel; the other two bytes are kept.
        if (placement < 0 || placement > 2) {
            placement = 0;
        }
        setChannelBits(getFlagA(), getChannel(), placement);
        return this;
    }

    public boolean setFadeInType(int type) {
        boolean success = true;
        // Unlike the channel setters, which fall back to 0, an invalid type here becomes 2 and false
        // is returned.
        if (type < 0 || type > 2) {
            type = 2;
            success = false;
        }
        setChannelBits(type, getChannel(), getChannelPlacement());
        return success;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Appended after the base fields, in the order readFromParcel reads them.
        dest.writeLong(cachedDuration);
        dest.writeList(curvePoints);
    }

    @Override
    public String toString() {
        // Appends the mix factor, giving ",factor(100)" for a newly built clip.
        return String.format("%s,factor(%d)", super.toString(), getMixFactor());
    }
}
