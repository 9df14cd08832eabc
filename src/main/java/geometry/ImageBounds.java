/*
 * Holds one pixel rect for where a media sits. It is made either by copying a rect or by bounding
 * four corners given as fractions of a frame.
 */
package geometry;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Where a media is shown in its frame, in pixels: a rect, or the rect holding four corner points
 * given in fractions of the frame.
 */
public class ImageBounds {
    /**
     * getShowRect hands out this same object, so a caller that changes it changes the bounds.
     */
    private final RectF showRect;

    public ImageBounds(RectF showRect) {
        // Copied, so later changes to the caller's rect do not move these bounds.
        this.showRect = new RectF(showRect);
    }

    /**
     * @param frame the frame in pixels; the corners (left-top, right-top, left-bottom,
     *              right-bottom) are fractions of it
     */
    public ImageBounds(RectF frame, PointF lt, PointF rt, PointF lb, PointF rb) {
        // For a 100 by 200 frame at the origin, a corner of (0.1, 0.2) maps to pixel (10, 40).
        PointF[] corners = {map(frame, lt), map(frame, rt), map(frame, lb), map(frame, rb)};
        // Starts as an empty rect at the first corner, and union grows it to take in every corner.
        // A tilted quad with corners (50,0), (100,50), (0,50), (50,100) gets the box 0,0 to
        // 100,100.
        showRect = new RectF(corners[0].x, corners[0].y, corners[0].x, corners[0].y);
        for (PointF corner : corners) {
            showRect.union(corner.x, corner.y);
        }
    }

    private static PointF map(RectF frame, PointF point) {
        return new PointF(frame.left + point.x * frame.width(), frame.top + point.y * frame.height());
    }

    /**
     * The rect the media is shown in, in pixels.
     */
    public RectF getShowRect() {
        return showRect;
    }
}
