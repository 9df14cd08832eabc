/*
 * Holds a mutable x, y, z triple built either from floats or from engine bytes read in x, y, z
 * order, using the same little-endian ParcelEx decoding as the rotation type. The fields are
 * public, so any holder can change a point in place.
 */
package com.alvaza.infer.internal.base;

import com.alvaza.infer.entry.FaceInferenceResult;

/**
 * A point in space: a sticker offset, or a face landmark read from the engine as x, y, z floats.
 */
public class Point3DF implements FaceInferenceResult.FaceLandmarkPoint3D {
    public float x;
    public float y;
    public float z;

    public Point3DF(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Point3DF(byte[] data) {
        ParcelEx in = ParcelEx.obtain();
        try {
            in.unmarshallAndReset(data, 0, data.length);
            x = in.readFloat();
            y = in.readFloat();
            z = in.readFloat();
        } finally {
            in.recycle();
        }
    }

    /**
     * Copies the three values, so later changes to other do not show here.
     */
    public void set(Point3DF other) {
        x = other.x;
        y = other.y;
        z = other.z;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    @Override
    public float getZ() {
        return z;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
