/*
 * Builds camera2 metering regions: a normalized touch point is rotated for the display
 * orientation, scaled into the sensor's active array and turned into a square clamped to that
 * array.
 */
package com.alvaza.recorder;

import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.camera2.params.MeteringRectangle;

abstract class FocusMeteringUtil {
    /**
     * Linear interpolation between a and b
     *
     * @param a value to start from
     * @param b value to end
     * @param t interpolation factor within the interval [0,1]
     * @return Interpolated value between a and b
     */
    public static float lerp(float a, float b, float t) {
        return a + t * (b - a);
    }

    /**
     * Metering weight of 22, that is 2.2% of the camera2 weight range 0 to 1000, given to each
     * rectangle built here.
     */
    private static final int defaultAreaSize = (int) lerp(0, 1000, 0.022f);

    public static MeteringRectangle[] createMeteringRects(float x, float y, float factor, Rect activeRect, int displayOrientation) {
        final int shortSide = Math.min(activeRect.width(), activeRect.height());
        // Half-side of the square: factor 0.2 on a 4000x3000 array gives 0.5 × 0.2 × 3000 = 300,
        // so point (0.5, 0.5) yields the box 1700,1200 to 2300,1800; near an edge the clamping
        // below shrinks it.
        final int size = (int) (0.5f * factor * shortSide);

        PointF p = RotationUtil.rotatePoint(x, y, displayOrientation);
        int px = (int) (p.x * activeRect.width() + activeRect.left);
        int py = (int) (p.y * activeRect.height() + activeRect.top);

        Rect rect = new Rect(px - size, py - size, px + size, py + size);
        rect.left = RotationUtil.clampValue(rect.left, activeRect.left, activeRect.right);
        rect.top = RotationUtil.clampValue(rect.top, activeRect.top, activeRect.bottom);
        rect.right = RotationUtil.clampValue(rect.right, activeRect.left, activeRect.right);
        rect.bottom = RotationUtil.clampValue(rect.bottom, activeRect.top, activeRect.bottom);

        return new MeteringRectangle[]{new MeteringRectangle(rect, defaultAreaSize)};
    }

    public static MeteringRectangle[] createDefaultMeteringRects(float px, float py, Rect activeRect, int displayOrientation) {
        return createMeteringRects(px, py, 0.2f, activeRect, displayOrientation);
    }
}
