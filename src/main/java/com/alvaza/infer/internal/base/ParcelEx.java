/*
 * Sequential little-endian buffer. Writes grow a heap ByteBuffer as needed, and marshall copies
 * out the bytes written so far. unmarshallAndReset loads given bytes, and the read methods consume
 * them from the start. Reads and writes share one position, so one object is used either for
 * writing or for reading. obtain always returns a new instance, and recycle only resets its
 * position and limit.
 */
package com.alvaza.infer.internal.base;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Byte buffer between the face engine and Java: ints and floats of 4 bytes, little-endian, read
 * and written in order, as android.os.Parcel lays them out.
 */
public final class ParcelEx {
    /**
     * Starts at 64 bytes; ensure grows it when a write would run past the end.
     */
    private ByteBuffer buffer = newBuffer(64);

    private ParcelEx() {
    }

    public static ParcelEx obtain() {
        return new ParcelEx();
    }

    /**
     * Empties the buffer; the object must not be used after this.
     */
    public void recycle() {
        buffer.clear();
    }

    /**
     * Replaces the content with length bytes of data from offset and reads from their start.
     */
    public void unmarshallAndReset(byte[] data, int offset, int length) {
        // Allocates exactly length bytes, so reading past them throws BufferUnderflowException;
        // flip sets the limit to length and the position to 0.
        buffer = newBuffer(length);
        buffer.put(data, offset, length);
        buffer.flip();
    }

    /**
     * The bytes written so far.
     */
    public byte[] marshall() {
        // The position counts the bytes written, so three writeFloat calls give 12 bytes.
        return Arrays.copyOf(buffer.array(), buffer.position());
    }

    public int readInt() {
        return buffer.getInt();
    }

    public float readFloat() {
        return buffer.getFloat();
    }

    public void writeInt(int value) {
        ensure(4).putInt(value);
    }

    public void writeFloat(float value) {
        ensure(4).putFloat(value);
    }

    private ByteBuffer ensure(int bytes) {
        if (buffer.remaining() < bytes) {
            // From capacity 64 at position 62, a 4-byte write allocates max(128, 66) = 128 and
            // copies the 62 bytes over; flip first limits the copy to them.
            ByteBuffer larger = newBuffer(Math.max(buffer.capacity() * 2, buffer.position() + bytes));
            buffer.flip();
            larger.put(buffer);
            buffer = larger;
        }
        return buffer;
    }

    private static ByteBuffer newBuffer(int capacity) {
        return ByteBuffer.allocate(capacity).order(ByteOrder.LITTLE_ENDIAN);
    }
}
