package com.alvaza.graphics;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Stand-in for the SDK's native-backed canvas (the engine's renderer does not exist here): it
 * draws with the platform canvas onto a bitmap.
 */
public class Canvas {
    private final android.graphics.Canvas canvas;

    public Canvas(Bitmap bitmap) {
        canvas = new android.graphics.Canvas(bitmap);
    }

    public int getWidth() {
        return canvas.getWidth();
    }

    public int getHeight() {
        return canvas.getHeight();
    }

    public boolean getClipBounds(Rect bounds) {
        return canvas.getClipBounds(bounds);
    }

    public int saveLayer(float left, float top, float right, float bottom, Paint paint) {
        return canvas.saveLayer(left, top, right, bottom, paint == null ? null : paint.paint);
    }

    public void restoreToCount(int saveCount) {
        canvas.restoreToCount(saveCount);
    }

    public void translate(float dx, float dy) {
        canvas.translate(dx, dy);
    }

    public void drawBitmap(BitmapEx bitmap, Rect src, RectF dst, Paint paint) {
        canvas.drawBitmap(bitmap.bitmap, src, dst, paint == null ? null : paint.paint);
    }
}
