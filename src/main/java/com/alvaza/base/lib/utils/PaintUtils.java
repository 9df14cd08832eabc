/*
 * Measures text with a Paint and rounds fractional pixel sizes up, so a bitmap or view sized from
 * them does not clip the last pixel; a width of 12.2 becomes 13.
 */
package com.alvaza.base.lib.utils;

import android.graphics.Paint;

public final class PaintUtils {
    private PaintUtils() {
    }

    /** Width of the text in whole pixels, rounded up. */
    public static int getWidth(Paint paint, String text) {
        return (int) Math.ceil(paint.measureText(text));
    }

    /** Glyph height (descent - ascent) and line height (bottom - top), rounded up. */
    public static int[] getHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent and top are negative, so the differences are positive: an ascent of -9.3 and a
        // descent of 2.4 give 11.7, which becomes 12. Index 0 is the glyph height and index 1 the
        // line height.
        return new int[]{(int) Math.ceil(fm.descent - fm.ascent), (int) Math.ceil(fm.bottom - fm.top)};
    }
}
