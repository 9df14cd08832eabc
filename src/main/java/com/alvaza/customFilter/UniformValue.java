/*
 * Holds one uniform value, either an int or a float array, behind an Object. The typed getters
 * check the stored type, returning 0 or null on a mismatch instead of throwing. The float array is
 * stored by reference, so later changes to the caller's array show through.
 */
package com.alvaza.customFilter;

import android.renderscript.Matrix4f;

import com.alvaza.internal.editor.modal.VisualM;

/**
 * One value of a shader uniform: an int, or a float array (a 4x4 matrix when it has 16 floats).
 * It holds over the whole timeline (0 to 0) with linear interpolation.
 */
public class UniformValue {
    private final Object value;

    public UniformValue(int value) {
        this.value = value;
    }

    public UniformValue(float[] value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public int getIntegerValue() {
        return value instanceof Integer ? (Integer) value : 0;
    }

    public float[] getFloatArrayValue() {
        return value instanceof float[] ? (float[]) value : null;
    }

    public Matrix4f getMat4Value() {
        float[] floats = getFloatArrayValue();
        // Any length other than 16, or an int value, gives null rather than a matrix.
        return floats != null && floats.length == 16 ? new Matrix4f(floats) : null;
    }

    public int getTimelineFrom() {
        return 0;
    }

    public int getTimelineTo() {
        return 0;
    }

    public VisualM.Interpolation getInterpolation() {
        // The constant name is used as the enum declares it.
        return VisualM.Interpolation.LINER;
    }
}
