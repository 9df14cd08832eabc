/*
 * Decodes a head-rotation byte array from the engine in the fixed order roll, yaw, pitch, through
 * a ParcelEx that is recycled in a finally block. The array must hold at least 12 bytes, or the
 * read throws BufferUnderflowException. Bytes after the first 12 are ignored, and the values
 * cannot change once read.
 */
package com.alvaza.infer.internal.base;

import com.alvaza.infer.entry.FaceInferenceResult;

/**
 * Head rotation read from the engine as roll, yaw and pitch floats.
 */
public class EulerAngleF implements FaceInferenceResult.EulerAngle {
    private final float roll;
    private final float yaw;
    private final float pitch;

    public EulerAngleF(byte[] data) {
        ParcelEx in = ParcelEx.obtain();
        try {
            in.unmarshallAndReset(data, 0, data.length);
            roll = in.readFloat();
            yaw = in.readFloat();
            pitch = in.readFloat();
        } finally {
            in.recycle();
        }
    }

    @Override
    public float getRoll() {
        return roll;
    }

    @Override
    public float getYaw() {
        return yaw;
    }

    @Override
    public float getPitch() {
        return pitch;
    }
}
