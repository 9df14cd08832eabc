/*
 * Runs the superclass's horizontal seek bar on swapped axes: measuring and size changes get width
 * and height transposed, drawing turns the canvas a quarter turn, and touches are handled here,
 * with y becoming progress and the listener's start and stop calls made directly.
 */
package com.fenvavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar standing upright: 0 at the bottom, the maximum at the top.
 */
public class VerticalSeekBar extends AppCompatSeekBar {
    private OnSeekBarChangeListener mListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The superclass measures a horizontal bar whose length is this view's height; the result
        // is then transposed back.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // After the -90° turn, shifting by the height brings the drawing back into the view, with
        // the bar's start at the bottom.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                setProgressAt(event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                setProgressAt(event.getY());
                break;
            case MotionEvent.ACTION_UP:
                setProgressAt(event.getY());
                setPressed(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture only drops the pressed state; onStopTrackingTouch is not
                // called.
                setPressed(false);
                break;
            default:
                break;
        }
        return true;
    }

    private void setProgressAt(float y) {
        int track = getHeight() - getPaddingTop() - getPaddingBottom();
        // With height 200, no padding and max 100, a touch at y 50 gives fraction 0.75 and
        // progress 75; touches beyond the ends clamp to 0 or max, and a zero track gives 0.
        float fraction = track > 0 ? 1 - (y - getPaddingTop()) / track : 0;
        setProgress(Math.round(Math.max(0, Math.min(1, fraction)) * getMax()));
        // the thumb is placed from the size, which this view keeps swapped
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
