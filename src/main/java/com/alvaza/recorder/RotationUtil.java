package com.alvaza.recorder;

import android.graphics.PointF;
import android.util.SparseIntArray;
import android.view.Surface;

/**
 * 提供旋转帮助类。 旋转计算
 * 
 * @hide
 *
 */
abstract class RotationUtil {
    /*
     * Maps the Surface.ROTATION_* constants to orientation angles in degrees.
     */
    private static final SparseIntArray ORIENTATION_MAP = new SparseIntArray();

    static {
        // Each display rotation maps to 90 minus its angle, wrapped into 0 to 359: ROTATION_180
        // gives -90, stored as 270.
        ORIENTATION_MAP.append(Surface.ROTATION_0, 90);
        ORIENTATION_MAP.append(Surface.ROTATION_90, 0);
        ORIENTATION_MAP.append(Surface.ROTATION_180, 270);
        ORIENTATION_MAP.append(Surface.ROTATION_270, 180);
    }

    /**
     * @param value
     *            The number to be clamped.
     * @param min
     *            The minimum bound for the clamped number.
     * @param max
     *            The maximum bound for the clamped number.
     * 
     * @return Returns an integer representing the original number bounded by
     *         the provided min and max values.
     */
    public static int clampValue(int value, int min, int max) {
        // max is checked first, so with min above max the result is always max or min, never
        // value.
        if (value > max)
            return max;
        else if (value < min)
            return min;
        else
            return value;
    }

    /**
     * 按角度旋转归一化坐标点。
     * 
     * @param x
     * @param y
     * @param rotation
     *            0、90、180或270，其它值返回null
     * @return 旋转后的点
     */
    public static PointF rotatePoint(float x, float y, int rotation) {
        PointF point;
        // Coordinates are normalized to 0..1; 90 maps (0.2, 0.3) to (0.3, 0.8). Only exactly 0,
        // 90, 180 and 270 are handled; -90 or 360 give null.
        switch (rotation) {
        case 0:
            point = new PointF(x, y);
            break;
        case 90:
            point = new PointF(y, 1 - x);
            break;
        case 180:
            point = new PointF(1 - x, 1 - y);
            break;
        case 270:
            point = new PointF(1 - y, x);
            break;
        default:
            point = null;
            break;
        }

        return point;
    }

}
