/*
 * Stateless. The elapsed time falls either in the head, in the stretched span or in the tail, and
 * the resulting media position is clamped to 0..1 of the media's length.
 */
package com.alvaza.models.internal;

import com.alvaza.models.AEFragmentInfo;

/**
 * Maps time on the timeline to a place in a media played with flexible timing: the media plays at
 * its own speed up to the flexible span's start and after its end, and the span is stretched or
 * shrunk to fill the rest of the shown length.
 */
public final class FlexibleTimeHelper {
    private FlexibleTimeHelper() {
    }

    /**
     * @param param    the flexible span, in seconds of the media
     * @param duration the media's length, in seconds
     * @param length   the shown length, in seconds; infinite holds the span open
     * @param elapsed  seconds since the media started showing
     * @return the place in the media as a fraction of its length, 0 to 1
     */
    public static float getProgress(AEFragmentInfo.FlexibleTimeParam param, float duration,
                                    float length, float elapsed) {
        // A length of zero or less would divide by zero at the end, so it maps to 0.
        if (duration <= 0) {
            return 0;
        }
        float start = Math.max(0, Math.min(param.getStart(), duration));
        float end = Math.max(start, Math.min(param.getEnd(), duration));
        float tail = duration - end;
        // Example: duration 10, span 2 to 6 and length 14 give tail 4 and spanLength 8. Elapsed 6
        // maps to 2 + 4 * 4 / 8 = 4, which is 0.4. Elapsed 12 maps to 6 + 2 = 8, which is 0.8.
        float spanLength = length - start - tail;
        float position;
        if (elapsed < start) {
            position = elapsed;
        } else if (elapsed < length - tail && spanLength > 0) {
            position = Float.isInfinite(spanLength) ? start
                    : start + (elapsed - start) * (end - start) / spanLength;
        } else {
            // This branch is also taken when spanLength is 0 or less, so a shown length too short
            // for the span goes straight to the tail.
            position = end + (elapsed - (length - tail));
        }
        return Math.max(0, Math.min(1, position / duration));
    }
}
