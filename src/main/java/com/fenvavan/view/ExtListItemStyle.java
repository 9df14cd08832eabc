/*
 * Paints its own rounded background in onDraw instead of using a background drawable; setBackColor
 * and setSelected both invalidate, so the next draw picks up the new colour or outline.
 */
package com.fenvavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame of a list item: a rounded card in the back colour, outlined in white while selected.
 */
public class ExtListItemStyle extends FrameLayout {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mBackColor = Color.TRANSPARENT;

    public ExtListItemStyle(Context context) {
        this(context, null);
    }

    public ExtListItemStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default, so without this no card would be painted.
        setWillNotDraw(false);
    }

    public void setBackColor(int color) {
        mBackColor = color;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is 2dp wide and the corner radius four times that: at density 3 that is 6px
        // and 24px.
        float stroke = 2 * getResources().getDisplayMetrics().density;
        float radius = 4 * stroke;
        // Insetting by half the stroke keeps the whole outline inside the view's bounds instead of
        // half of it being clipped.
        mRect.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mBackColor);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        if (isSelected()) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(stroke);
            mPaint.setColor(Color.WHITE);
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
        }
    }
}
