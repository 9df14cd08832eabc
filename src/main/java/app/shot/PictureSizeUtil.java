/*
 * Every choice goes through nearest, which scores each size by its ratio of short to long side, so
 * 1920 x 1080 and 1080 x 1920 both give 0.5625. Ratios within SAME_RATIO of each other are treated
 * as ties, and ties are broken by area. chooseAutoClipSize and findSizeByRatio ask for the largest
 * size, by passing a negative area. chooseOptimalSize asks for the area nearest the target's.
 * findMatchingSize accepts only an exact width and height.
 */
package app.shot;

import android.util.Size;

/**
 * Picks camera output sizes. Camera sizes are given in the sensor's (landscape) orientation, so
 * sizes are compared by the ratio of their short to their long side.
 */
public final class PictureSizeUtil {
    /**
     * Two ratio differences within 0.01 of each other count as the same ratio.
     */
    private static final float SAME_RATIO = 0.01f;

    private PictureSizeUtil() {
    }

    private static float ratio(int width, int height) {
        return (float) Math.min(width, height) / Math.max(width, height);
    }

    private static long area(Size size) {
        return (long) size.getWidth() * size.getHeight();
    }

    /**
     * The size whose ratio is nearest the target ratio; among equal ratios the one whose area is
     * nearest the target area, or the largest when the area is negative.
     */
    private static Size nearest(Size[] choices, float targetRatio, long targetArea) {
        Size best = null;
        // bestDiff is only read once best is set.
        float bestDiff = 0;
        for (Size size : choices) {
            float diff = Math.abs(ratio(size.getWidth(), size.getHeight()) - targetRatio);
            // Ties are judged on the distance from the target ratio. For example, with a target of
            // 0.5625, both 1920 x 1080 and 1280 x 720 have difference 0.
            boolean sameRatio = best != null && Math.abs(diff - bestDiff) <= SAME_RATIO;
            boolean closerArea = best != null && (targetArea < 0 ? area(size) > area(best)
                    : Math.abs(area(size) - targetArea) < Math.abs(area(best) - targetArea));
            // A clearly nearer ratio wins outright. Within the tolerance, only a better area
            // replaces the current best, even when the candidate's ratio is slightly nearer.
            if (best == null || (!sameRatio && diff < bestDiff) || (sameRatio && closerArea)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * The largest size of the video's aspect ratio (width / height; the view's when the video has
     * none), else of the nearest ratio. The ratio of sides does not change with the display
     * rotation.
     */
    public static Size chooseAutoClipSize(float videoAspect, int displayOrientation, Size[] choices, float viewAspect) {
        float aspect = videoAspect > 0 ? videoAspect : viewAspect;
        // Rounding the aspect times 1000 gives integer sides; for example, 16 / 9 gives 1778 by
        // 1000, a ratio of about 0.5624. With neither aspect set, the target is square (1).
        return nearest(choices, aspect > 0 ? ratio(Math.round(aspect * 1000), 1000) : 1, -1);
    }

    /**
     * The size of the target's ratio nearest to the target, in either orientation.
     */
    public static Size chooseOptimalSize(Size target, Size[] choices) {
        return nearest(choices, ratio(target.getWidth(), target.getHeight()), area(target));
    }

    /**
     * The size that is exactly width x height, or null.
     */
    public static Size findMatchingSize(Size[] sizes, int width, int height) {
        for (Size size : sizes) {
            if (size.getWidth() == width && size.getHeight() == height) {
                return size;
            }
        }
        return null;
    }

    /**
     * The largest size whose short side over long side is the ratio, or null.
     */
    public static Size findSizeByRatio(Size[] sizes, float ratio) {
        Size best = nearest(sizes, ratio, -1);
        // The nearest size is accepted only within the tolerance. For example, a ratio of 0.75
        // with only 16:9 sizes gives null.
        return best != null && Math.abs(ratio(best.getWidth(), best.getHeight()) - ratio) <= SAME_RATIO ? best : null;
    }
}
