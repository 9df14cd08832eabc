/*
 * Stateless static helpers. Time conversion rounds to whole milliseconds. fixClipRect,
 * fixShowRect, fixShowRectF and buildSize all fit inside the box through fit with expanding set to
 * false. fixShowRectByExpanding instead covers the box and may extend past it. bitmapToPath traces
 * a bitmap's opaque outline row by row.
 */
package com.alvaza.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.internal.editor.utils.EditorUtils;

import java.util.ArrayList;

/** Time units, alignment and the rect fitting that layouts share. */
public final class MiscUtils {
    private MiscUtils() {
    }

    /**
     * Rounds to the nearest millisecond: 1.25 s gives 1250, and anything under half a millisecond
     * gives 0.
     */
    public static int s2ms(double seconds) {
        return (int) Math.round(seconds * 1000);
    }

    /**
     * Uses float division, so 1500 ms gives 1.5 s.
     */
    public static float ms2s(long ms) {
        return ms / 1000f;
    }

    public static int alignValue(int value, int align) {
        return EditorUtils.alignUp(value, align);
    }

    public static boolean existsFile(Context context, String path) {
        return FileUtils.isExist(context, path);
    }

    /**
     * Passes on the Context result, PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    /** Width and height of the largest rect of the aspect (width / height) inside w x h. */
    private static float[] fit(float aspect, float w, float h, boolean expanding) {
        boolean wider = aspect > w / h;
        // Fitting pins the width when the content is wider than the box, while covering pins it
        // when the content is narrower. For aspect 2 in a 100 x 100 box, fitting gives 100 x 50
        // and covering gives 200 x 100.
        if (wider != expanding) {
            return new float[]{w, w / aspect};
        }
        return new float[]{h * aspect, h};
    }

    /** The largest rect of the aspect inside w x h, centred: the part of a frame kept by a crop. */
    public static void fixClipRect(float aspect, int w, int h, Rect out) {
        float[] size = fit(aspect, w, h, false);
        int width = Math.round(size[0]);
        int height = Math.round(size[1]);
        // Sizes are rounded and the margins halved with integer division: aspect 16/9 in 1000 x
        // 1000 gives a height of 563 and the rect 0, 218, 1000, 781.
        out.set((w - width) / 2, (h - height) / 2, (w - width) / 2 + width, (h - height) / 2 + height);
    }

    /** As above when the aspect ratio is kept; otherwise the content fills all of w x h. */
    public static void fixClipRect(float aspect, int w, int h, Rect out, boolean keepAspectRatio) {
        if (keepAspectRatio) {
            fixClipRect(aspect, w, h, out);
        } else {
            out.set(0, 0, w, h);
        }
    }

    /** Where content of the aspect shows inside a w x h view without being cut (letterboxed). */
    public static void fixShowRect(float aspect, int w, int h, Rect out) {
        fixClipRect(aspect, w, h, out);
    }

    /** Where content of the aspect shows when it covers the whole w x h view (may overflow). */
    public static void fixShowRectByExpanding(float aspect, int w, int h, RectF out) {
        float[] size = fit(aspect, w, h, true);
        // Aspect 2 in 100 x 100 gives -50, 0, 150, 100, so the overflow lies outside the view.
        out.set((w - size[0]) / 2, (h - size[1]) / 2, (w + size[0]) / 2, (h + size[1]) / 2);
    }

    /** fixShowRect in fractions of the view, 0 to 1. */
    public static void fixShowRectF(float aspect, int w, int h, RectF out) {
        float[] size = fit(aspect, w, h, false);
        // Aspect 2 in 100 x 100 gives 0, 0.25, 1, 0.75.
        out.set((w - size[0]) / 2 / w, (h - size[1]) / 2 / h, (w + size[0]) / 2 / w, (h + size[1]) / 2 / h);
    }

    /** The rect scaled about its centre. */
    public static RectF zoomRectF(RectF rect, float scaleX, float scaleY) {
        float halfW = rect.width() * scaleX / 2;
        float halfH = rect.height() * scaleY / 2;
        // The rect 0, 0, 100, 50 scaled by 2 gives -50, -25, 150, 75; a new RectF is returned and
        // the input is not modified.
        return new RectF(rect.centerX() - halfW, rect.centerY() - halfH, rect.centerX() + halfW, rect.centerY() + halfH);
    }

    /** The largest rect of the aspect inside bound, centred in it. */
    public static Rect buildSize(float aspect, Rect bound) {
        Rect rect = new Rect();
        fixClipRect(aspect, bound.width(), bound.height(), rect);
        // The fit is computed at the origin and then shifted to the bound's corner.
        rect.offset(bound.left, bound.top);
        return rect;
    }

    /**
     * Outline of the bitmap's visible (non-transparent) pixels, scanning every step-th row: the
     * left edges top to bottom, then the right edges bottom to top.
     */
    public static ArrayList<PointF> bitmapToPath(Bitmap bitmap, int step) {
        ArrayList<PointF> left = new ArrayList<>();
        ArrayList<PointF> right = new ArrayList<>();
        int width = bitmap.getWidth();
        int[] row = new int[width];
        // A step of 0 or less scans every row.
        for (int y = 0; y < bitmap.getHeight(); y += Math.max(step, 1)) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            int first = -1, last = -1;
            for (int x = 0; x < width; x++) {
                if (Color.alpha(row[x]) != 0) {
                    if (first < 0) {
                        first = x;
                    }
                    last = x;
                }
            }
            // Fully transparent rows add nothing, so a fully transparent bitmap gives an empty
            // list.
            if (first >= 0) {
                left.add(new PointF(first, y));
                // Inserting at the front leaves the right edges in bottom-to-top order, so the
                // joined list runs around the shape as one loop.
                right.add(0, new PointF(last, y));
            }
        }
        left.addAll(right);
        return left;
    }
}
