/*
 * Holds the box size, text, padding, alignment and vertical flag of a text block. It draws by
 * asking TextBitmapRenderer for a bitmap of this layout and copying that bitmap onto the canvas.
 * fontSize keeps its 0 default, since no code here sets it.
 */
package com.alvaza.models;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.graphics.BitmapEx;
import com.alvaza.graphics.Canvas;

import app.media3.TextBitmapRenderer;

/**
 * 文字模型
 */
public final class TextLayout {

    public enum Alignment {
        right,
        center,
        left
    }

    private Rect padding = new Rect();
    private int fontSize = 0;
    private int width;
    private int height;

    private String textContent;
    private Alignment alignment;
    private boolean vertical;

    public TextLayout(final int width, final int height,
                      final String textContent, Rect padding, Alignment alignment) {
        this.width = width;
        this.height = height;
        this.textContent = textContent;
        // Stores the caller's Rect itself, replacing the default empty Rect, so later changes to
        // that Rect show through getPadding.
        this.padding = padding;
        this.alignment = alignment;
    }

    /**
     * 绘制
     *
     * @param canvas
     * @param x
     * @param y
     * @param paint
     */
    public final void draw(Canvas canvas, int x, int y, Paint paint) {
        // Draws without a stroke paint.
        draw(canvas, x, y, paint, null);
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getHeight() {
        return height;
    }

    public Rect getPadding() {
        return padding;
    }

    public String getTextContent() {
        return textContent;
    }

    public int getWidth() {
        return width;
    }

    public boolean isVertical() {
        return vertical;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }


    public final void draw(Canvas canvas, int x, int y, Paint paint, Paint strokePaint) {
        BitmapEx bitmapEx;
        bitmapEx = TextBitmapRenderer.getInstance().d(this, getTextContent(), paint, strokePaint);
        // A null bitmap draws nothing. The bitmap is drawn at its own size with its top-left at
        // (x, y), not scaled to width and height. It is recycled right after drawing, so every
        // call renders it afresh.
        if (bitmapEx != null) {
            canvas.drawBitmap(
                    bitmapEx,
                    null,
                    new RectF(x, y, x
                            + bitmapEx.getWidth(), bitmapEx.getHeight()
                            + y), null);
            bitmapEx.recycle();
        }
    }
}
