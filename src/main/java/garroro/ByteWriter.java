/*
 * Stores bytes in a growing array with two cursors: size is where the next write goes and position
 * is where the next read starts, so a writer filled by write calls or by unmarshall can be read
 * from the front. Instances come from a small static pool through obtain and go back through
 * recycle, which resets both cursors; the aliases (create, release, close, toBytes, marshall,
 * load, setBuffer) forward to these few methods. Nested collections are written recursively
 * through writeValue, each element with its tag.
 */
package garroro;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Pooled little-endian buffer that the SDK packs native parameters into and reads native replies
 * from. Writes append at the end; reads start at the beginning of what was loaded or written.
 * Strings and byte arrays carry an int length (-1 for null). writeValue prefixes a type tag.
 */
public final class ByteWriter {
    /**
     * At most eight idle writers are kept; the count of pooled writers is guarded by locking the
     * array.
     */
    private static final ByteWriter[] pool = new ByteWriter[8];
    private static int pooled;

    /**
     * Starts at 64 bytes and only grows; reset keeps the grown array.
     */
    private byte[] data = new byte[64];
    private int size;
    private int position;

    private ByteWriter() {
    }

    public static ByteWriter obtain() {
        synchronized (pool) {
            if (pooled > 0) {
                ByteWriter writer = pool[--pooled];
                pool[pooled] = null;
                return writer;
            }
        }
        // An empty pool is not an error: a fresh writer is made outside the lock.
        return new ByteWriter();
    }

    public static ByteWriter create() {
        return obtain();
    }

    public void recycle() {
        // Resetting first means a writer taken from the pool always starts empty; when eight are
        // already pooled, this one is simply dropped.
        reset();
        synchronized (pool) {
            if (pooled < pool.length) {
                pool[pooled++] = this;
            }
        }
    }

    public void release() {
        recycle();
    }

    public void close() {
        recycle();
    }

    public ByteWriter reset() {
        size = 0;
        position = 0;
        return this;
    }

    public byte[] toByteArray() {
        // Copies only the written bytes, not the spare capacity.
        return Arrays.copyOf(data, size);
    }

    public byte[] toBytes() {
        return toByteArray();
    }

    public byte[] marshall() {
        return toByteArray();
    }

    /** Replaces the content with the given bytes and reads from their start. */
    public void unmarshall(byte[] bytes, int offset, int length) {
        reset();
        // After reset the bytes land at index 0 with position 0, so the next read starts at their
        // first byte.
        write(bytes, offset, length);
    }

    public void load(byte[] bytes, int offset, int length) {
        unmarshall(bytes, offset, length);
    }

    public void setBuffer(byte[] bytes, int offset, int length) {
        unmarshall(bytes, offset, length);
    }

    public int remaining() {
        // Bytes left to read: those written or loaded, minus those consumed.
        return size - position;
    }

    private long readBits(int count) {
        // A read past the written end throws instead of returning stale bytes from the spare
        // capacity.
        if (position + count > size) {
            throw new IndexOutOfBoundsException("read past end: " + position + "+" + count + ">" + size);
        }
        long value = 0;
        for (int i = 0; i < count; i++) {
            // Little-endian: bytes 01 02 00 00 give 0x0201, that is 513.
            value |= (data[position + i] & 0xFFL) << (8 * i);
        }
        position += count;
        return value;
    }

    public int readInt() {
        // The low 32 bits become the int, so a top byte of FF yields a negative value.
        return (int) readBits(4);
    }

    public long readLong() {
        return readBits(8);
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    public String readString() {
        int length = readInt();
        // A negative length stands for null, since writeBytes writes -1 for it.
        if (length < 0) {
            return null;
        }
        // The length is checked before decoding, so a corrupt length throws rather than reading
        // beyond the content.
        if (position + length > size) {
            throw new IndexOutOfBoundsException("string past end");
        }
        String value = new String(data, position, length, StandardCharsets.UTF_8);
        position += length;
        return value;
    }

    private ByteWriter writeBits(long value, int count) {
        ensure(count);
        for (int i = 0; i < count; i++) {
            // Lowest byte first: writeInt(513) appends 01 02 00 00, the layout readBits expects.
            data[size++] = (byte) (value >> (8 * i));
        }
        return this;
    }

    private void ensure(int extra) {
        if (size + extra > data.length) {
            // Doubles the array or grows it to the exact need, whichever is larger: with 60 of 64
            // bytes used, 100 more gives 160.
            data = Arrays.copyOf(data, Math.max(data.length * 2, size + extra));
        }
    }

    public ByteWriter write(byte[] bytes, int offset, int length) {
        ensure(length);
        // Copies the bytes to the end without moving position, so written data stays readable.
        System.arraycopy(bytes, offset, data, size, length);
        size += length;
        return this;
    }

    public ByteWriter writeByte(byte value) {
        return writeBits(value, 1);
    }

    public ByteWriter writeInt(int value) {
        return writeBits(value, 4);
    }

    public ByteWriter writeLong(long value) {
        return writeBits(value, 8);
    }

    public ByteWriter writeFloat(float value) {
        return writeInt(Float.floatToIntBits(value));
    }

    public ByteWriter writeDouble(double value) {
        return writeLong(Double.doubleToLongBits(value));
    }

    public ByteWriter writeBoolean(boolean value) {
        // Takes four bytes, 1 or 0, like any int.
        return writeInt(value ? 1 : 0);
    }

    public ByteWriter writeFlag(boolean value) {
        return writeBoolean(value);
    }

    public ByteWriter writeString(String value) {
        // Null writes length -1; "é" writes length 2 followed by its two UTF-8 bytes.
        return writeBytes(value == null ? null : value.getBytes(StandardCharsets.UTF_8));
    }

    public ByteWriter writeBytes(byte[] value) {
        if (value == null) {
            return writeInt(-1);
        }
        writeInt(value.length);
        return write(value, 0, value.length);
    }

    public ByteWriter writeByteArray(byte[] value) {
        return writeBytes(value);
    }

    public ByteWriter writeIntArray(int[] values) {
        // -1 marks null and 0 an empty array, so readers can tell them apart.
        writeInt(values == null ? -1 : values.length);
        if (values != null) {
            for (int v : values) {
                writeInt(v);
            }
        }
        return this;
    }

    public ByteWriter writeFloatArray(float[] values) {
        writeInt(values == null ? -1 : values.length);
        if (values != null) {
            for (float v : values) {
                writeFloat(v);
            }
        }
        return this;
    }

    public ByteWriter writeStringArray(String[] values) {
        writeInt(values == null ? -1 : values.length);
        if (values != null) {
            for (String v : values) {
                writeString(v);
            }
        }
        return this;
    }

    public ByteWriter writePoint(PointF point) {
        // Two floats, x then y, with no null marker.
        return writeFloat(point.x).writeFloat(point.y);
    }

    /** Change keys as a count followed by each key. */
    public ByteWriter writeKeys(List keys) {
        writeInt(keys.size());
        for (Object key : keys) {
            // Each key is cast to Long and written as eight bytes, with no type tag.
            writeLong((Long) key);
        }
        return this;
    }

    public ByteWriter writeList(List values) {
        writeInt(values == null ? -1 : values.size());
        if (values != null) {
            for (Object value : values) {
                writeValue(value);
            }
        }
        return this;
    }

    public ByteWriter writeMap(Map map) {
        writeInt(map == null ? -1 : map.size());
        if (map != null) {
            for (Object entry : map.entrySet()) {
                // Each entry is the key's tag and value, followed by the value's; the order is the
                // map's iteration order.
                writeValue(((Map.Entry) entry).getKey());
                writeValue(((Map.Entry) entry).getValue());
            }
        }
        return this;
    }

    public ByteWriter writeObjectMap(Map map) {
        return writeMap(map);
    }

    public ByteWriter writeSparseArray(SparseArray array) {
        writeInt(array == null ? -1 : array.size());
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                // Keys go as plain ints, values with their tag.
                writeInt(array.keyAt(i));
                writeValue(array.valueAt(i));
            }
        }
        return this;
    }

    /** A type tag, then the value: 0 null, 1 int, 2 long, 3 float, 4 double, 5 boolean, 6 string, ... */
    public ByteWriter writeValue(Object value) {
        if (value == null) {
            return writeInt(0);
        } else if (value instanceof Integer) {
            // Example: writeValue(7) appends 01 00 00 00 and then 07 00 00 00.
            return writeInt(1).writeInt((Integer) value);
        } else if (value instanceof Long) {
            return writeInt(2).writeLong((Long) value);
        } else if (value instanceof Float) {
            return writeInt(3).writeFloat((Float) value);
        } else if (value instanceof Double) {
            return writeInt(4).writeDouble((Double) value);
        } else if (value instanceof Boolean) {
            return writeInt(5).writeBoolean((Boolean) value);
        } else if (value instanceof String) {
            return writeInt(6).writeString((String) value);
        } else if (value instanceof byte[]) {
            return writeInt(7).writeBytes((byte[]) value);
        } else if (value instanceof int[]) {
            return writeInt(8).writeIntArray((int[]) value);
        } else if (value instanceof float[]) {
            return writeInt(9).writeFloatArray((float[]) value);
        } else if (value instanceof String[]) {
            // Reached before the Object[] test, so a string array gets tag 10 instead of 18.
            return writeInt(10).writeStringArray((String[]) value);
        } else if (value instanceof PointF) {
            return writeInt(11).writePoint((PointF) value);
        } else if (value instanceof Point) {
            return writeInt(12).writeInt(((Point) value).x).writeInt(((Point) value).y);
        } else if (value instanceof RectF) {
            RectF r = (RectF) value;
            return writeInt(13).writeFloat(r.left).writeFloat(r.top).writeFloat(r.right).writeFloat(r.bottom);
        } else if (value instanceof Rect) {
            Rect r = (Rect) value;
            return writeInt(14).writeInt(r.left).writeInt(r.top).writeInt(r.right).writeInt(r.bottom);
        } else if (value instanceof SparseArray) {
            return writeInt(15).writeSparseArray((SparseArray) value);
        } else if (value instanceof Map) {
            return writeInt(16).writeMap((Map) value);
        } else if (value instanceof List) {
            return writeInt(17).writeList((List) value);
        } else if (value instanceof Object[]) {
            // Any other object array is written as a list: tag 18, then the count and the tagged
            // elements.
            return writeInt(18).writeList(Arrays.asList((Object[]) value));
        }
        // The exception leaves in the buffer any bytes already written for earlier elements of an
        // enclosing list or map.
        throw new IllegalArgumentException("Unsupported value " + value.getClass().getName());
    }
}
