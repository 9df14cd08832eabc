/*
 * Draws the crop strip itself and places its two marker children by translation. xOf turns seconds
 * into x, and onTouchEvent does the reverse. Seconds set from code go through setStartX and
 * setEndX, which clamp them into 0..mMaxProgress and update both the marker's text and its place;
 * onLayout only re-places the markers. A touch that goes down on a marker is intercepted, and
 * every later event of that gesture moves the held marker and is passed to its listener. The
 * markers are looked up by id on each use, so a missing marker gives null and is skipped.
 */
package com.fenvavan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvavan.R;

import java.util.ArrayList;

/**
 * The crop strip: a waveform over the track's length (maxProgress seconds), a play line at
 * progress, and two child markers (clip_startId, clip_endId, ClipsMarkerTextViews) that stand at
 * the start and end seconds; outside them the strip is shaded with clip_clipsOverColor. Dragging
 * a marker moves it, keeping clip_clipsMinSecond between the two, and then tells that marker's
 * touch listener.
 */
public class ClipsFrameLayout extends FrameLayout {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mBackgroundColor, mWaveformColor, mOverColor, mPointColor;
    private final float mPointWidth, mProgressHeight;
    private final int mMinSecond, mStartId, mEndId;
    private ClipsMarkerTextView mDragging;
    private OnTouchListener mStartListener, mEndListener;
    private final ArrayList<Float> mWavePoints = new ArrayList<>();
    /**
     * All four are whole seconds; setStartX and setEndX keep both marker seconds within
     * 0..mMaxProgress.
     */
    private int mMaxProgress, mProgress, mStartSecond, mEndSecond;

    public ClipsFrameLayout(Context context) {
        this(context, null);
    }

    public ClipsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw unless this is cleared, and then the strip wouldn't be drawn.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClipsFrameLayout);
        mBackgroundColor = a.getColor(R.styleable.ClipsFrameLayout_clip_background, Color.TRANSPARENT);
        mWaveformColor = a.getColor(R.styleable.ClipsFrameLayout_clip_waveformColor, Color.GRAY);
        mOverColor = a.getColor(R.styleable.ClipsFrameLayout_clip_clipsOverColor, 0x99000000);
        mPointColor = a.getColor(R.styleable.ClipsFrameLayout_clip_point_color, Color.RED);
        mPointWidth = a.getDimension(R.styleable.ClipsFrameLayout_clip_point_width, 2 * density);
        mProgressHeight = a.getDimension(R.styleable.ClipsFrameLayout_clip_progressHeight, 0);
        // With the default of 0 the two markers may meet at the same second.
        mMinSecond = a.getInt(R.styleable.ClipsFrameLayout_clip_clipsMinSecond, 0);
        mStartId = a.getResourceId(R.styleable.ClipsFrameLayout_clip_startId, View.NO_ID);
        mEndId = a.getResourceId(R.styleable.ClipsFrameLayout_clip_endId, View.NO_ID);
        a.recycle();
    }

    private ClipsMarkerTextView startMarker() {
        // Gives null when the id is NO_ID or no such child exists; every caller checks for that.
        return findViewById(mStartId);
    }

    private ClipsMarkerTextView endMarker() {
        return findViewById(mEndId);
    }

    public void setStartClipsTouchListener(OnTouchListener listener) {
        mStartListener = listener;
    }

    public void setEndClipsTouchListener(OnTouchListener listener) {
        mEndListener = listener;
    }

    public int getStartClips() {
        return mStartSecond;
    }

    public int getEndClips() {
        return mEndSecond;
    }

    /**
     * The track's length in seconds; an end marker at the old length moves to the new one.
     */
    public void setMaxProgress(int maxProgress) {
        // This is read before the length changes. At first both are 0, so the first
        // setMaxProgress(180) puts the end marker at 180. If the end was 120 of 180, a new length
        // of 240 leaves it at 120, and a new length of 60 clamps it to 60.
        boolean endAtMax = mEndSecond >= mMaxProgress;
        mMaxProgress = Math.max(0, maxProgress);
        // Re-clamps the start into the new range.
        setStartX(mStartSecond);
        setEndX(endAtMax ? mMaxProgress : mEndSecond);
    }

    /**
     * Places the play line at the second.
     */
    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public void setStartX(int second) {
        // Only the range is enforced here; the minimum gap between the markers is kept only while
        // they are dragged.
        mStartSecond = clamp(second, 0, mMaxProgress);
        place(startMarker(), mStartSecond);
    }

    public void setEndX(int second) {
        mEndSecond = clamp(second, 0, mMaxProgress);
        place(endMarker(), mEndSecond);
    }

    /**
     * Heights of the waveform's bars from 0 to 1, evenly over the track.
     */
    public void setWavePoints(ArrayList<Float> points) {
        mWavePoints.clear();
        if (points != null) {
            mWavePoints.addAll(points);
        }
        invalidate();
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private float trackWidth() {
        // At least 1, so the divisions in xOf and onTouchEvent never divide by zero before layout.
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
    }

    private float xOf(int second) {
        // For example, padding 10, width 320 and right padding 10 give a track of 300; with a
        // length of 150, second 75 gives x 10 + 150 = 160. With no length, everything sits at the
        // left padding.
        return getPaddingLeft() + (mMaxProgress > 0 ? second * trackWidth() / mMaxProgress : 0);
    }

    private void place(ClipsMarkerTextView marker, int second) {
        if (marker != null) {
            // A new second changes the marker's text, which may ask for a layout; move then places
            // it from its current left.
            marker.setSecond(second);
        }
        move(marker, second);
        invalidate();
    }

    private void move(ClipsMarkerTextView marker, int second) {
        if (marker != null) {
            // The translation centers the marker over x, measured from the left it got at layout.
            marker.setTranslationX(xOf(second) - marker.getLeft() - marker.getWidth() / 2f);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // only the markers' places: a new text would ask for another layout, and so on each frame
        move(startMarker(), mStartSecond);
        move(endMarker(), mEndSecond);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft(), right = getWidth() - getPaddingRight(), height = getHeight();
        mPaint.setColor(mBackgroundColor);
        canvas.drawRect(left, 0, right, height, mPaint);
        int count = mWavePoints.size();
        if (count > 0) {
            mPaint.setColor(mWaveformColor);
            // Each bar gets an equal share of the width and fills 0.6 of it, leaving a gap.
            float step = trackWidth() / count;
            for (int i = 0; i < count; i++) {
                // Values are taken as their absolute size and capped at 1. With height 80, a value
                // of 0.5 gives a half-height of 20, so the bar spans 20..60.
                float half = Math.min(1f, Math.abs(mWavePoints.get(i))) * height / 2;
                canvas.drawRect(left + i * step, height / 2 - half, left + (i + 0.6f) * step, height / 2 + half, mPaint);
            }
        }
        mPaint.setColor(mOverColor);
        // The parts before the start and after the end are shaded to show what is cut away.
        canvas.drawRect(left, 0, xOf(mStartSecond), height, mPaint);
        canvas.drawRect(xOf(mEndSecond), 0, right, height, mPaint);
        // The progress is clamped only for drawing, so the line stays on the strip even when
        // mProgress is outside the track.
        float x = xOf(clamp(mProgress, 0, mMaxProgress));
        // A progress height of 0 means the line runs the full height; any other height is capped
        // at the view's height and centered.
        float lineHeight = mProgressHeight > 0 ? Math.min(mProgressHeight, height) : height;
        mPaint.setColor(mPointColor);
        canvas.drawRect(x - mPointWidth / 2, (height - lineHeight) / 2, x + mPointWidth / 2, (height + lineHeight) / 2, mPaint);
    }

    private boolean hits(View marker, float x, float y) {
        if (marker == null) {
            return false;
        }
        // The translation is added because markers are moved by translationX, not by layout.
        float left = marker.getLeft() + marker.getTranslationX();
        // The hit area is widened by half the marker's width on each side, so a marker 20 wide can
        // be grabbed within 10 of either edge.
        float slop = marker.getWidth() / 2f;
        return x >= left - slop && x <= left + marker.getWidth() + slop && y >= marker.getTop() && y <= marker.getBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only a down over a marker is taken from the children, so taps elsewhere still reach
        // them; the end marker is checked first.
        return event.getActionMasked() == MotionEvent.ACTION_DOWN
                && (hits(endMarker(), event.getX(), event.getY()) || hits(startMarker(), event.getX(), event.getY()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            boolean start = hits(startMarker(), event.getX(), event.getY());
            boolean end = hits(endMarker(), event.getX(), event.getY());
            if (start && end) {
                // where the markers overlap, the left half takes the start and the right the end
                start = event.getX() < (xOf(mStartSecond) + xOf(mEndSecond)) / 2;
                end = !start;
            }
            mDragging = start ? startMarker() : end ? endMarker() : null;
            if (mDragging != null && getParent() != null) {
                // Stops scrolling parents from taking over the gesture while a marker is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        if (mDragging == null) {
            // A gesture that didn't start on a marker gets normal FrameLayout handling.
            return super.onTouchEvent(event);
        }
        ClipsMarkerTextView marker = mDragging;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // This is the inverse of xOf: padding 10, a track of 300 and a length of 150 turn x
            // 160 into second 75. Points past either edge give values outside the range, which
            // setStartX and setEndX clamp.
            int second = mMaxProgress > 0 ? Math.round((event.getX() - getPaddingLeft()) * mMaxProgress / trackWidth()) : 0;
            if (marker == startMarker()) {
                // Keeps the minimum gap before the end. With end 100 and a minimum of 5, dragging
                // to 98 puts the start at 95, and an end below the minimum clamps the start to 0.
                setStartX(Math.min(second, mEndSecond - mMinSecond));
            } else {
                setEndX(Math.max(second, mStartSecond + mMinSecond));
            }
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The drag is released, but the local marker still passes this last event to its
            // listener.
            mDragging = null;
        }
        // The listener gets every event of the drag, including the down, after the marker has
        // moved.
        OnTouchListener listener = marker == startMarker() ? mStartListener : mEndListener;
        if (listener != null) {
            listener.onTouch(marker, event);
        }
        return true;
    }
}
