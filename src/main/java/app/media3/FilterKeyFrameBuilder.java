/*
 * Splits a filter's key frames into time-ranged filter parameter segments in milliseconds, each
 * running from one key frame to the next later one and cut off at endTime. buildFilterKeyFrames
 * walks the frames in list order and uses findNextKeyFrame to skip frames at the same time.
 * trimmedFilter supplies the start state when the first frame is after 0 and the end state at the
 * cut.
 */
package app.media3;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterConfigKeyFrame;
import com.alvaza.utils.MiscUtils;

public abstract class FilterKeyFrameBuilder {

    /**
     * Returns the first frame from startIndex whose time is strictly later, so frames sharing a
     * time are skipped; it returns null if there is none.
     */
    private static VisualFilterConfigKeyFrame findNextKeyFrame(java.util.List keyFrames, int startIndex, float time) {
        for (int i = startIndex; i < keyFrames.size(); i++) {
            VisualFilterConfigKeyFrame keyFrame = (VisualFilterConfigKeyFrame) keyFrames.get(i);
            if (keyFrame.getAtTime() > time) {
                return keyFrame;
            }
        }
        return null;
    }

    /**
     * Example: frames at 0.5, 1.0 and 3.0 s with an endTime of 2.0 give 0 to 500 from the trimmed
     * filter to the first frame, then 500 to 1000, then 1000 to 2000 ending at the trimmed filter;
     * the frame at 3000 ms starts no segment.
     */
    public static java.util.List buildFilterKeyFrames(java.util.List keyFrames, float endTime, VisualFilterConfig trimmedFilter) {
        java.util.List result = new java.util.ArrayList();
        int endTimeMs = MiscUtils.s2ms(endTime);
        for (int i = 0; i < keyFrames.size(); i++) {
            VisualFilterConfigKeyFrame kf = (VisualFilterConfigKeyFrame) keyFrames.get(i);
            int atTimeMs = MiscUtils.s2ms(kf.getAtTime());
            if (atTimeMs > 0 && i == 0) {
                VisualFilterConfigKeyFrame initKf = new VisualFilterConfigKeyFrame(trimmedFilter.getId());
                initKf.setParam(trimmedFilter);
                VisualM.FilterParams filter = initKf.build(kf);
                filter.setTimeRange(0, atTimeMs);
                result.add(filter);
            }
            if (atTimeMs < endTimeMs) {
                VisualFilterConfigKeyFrame nextKf = i < keyFrames.size() - 1
                        ? findNextKeyFrame(keyFrames, i + 1, kf.getAtTime())
                        : null;
                // A next frame past the end, or none at all, is replaced by the trimmed filter
                // placed exactly at endTime.
                if (nextKf == null || MiscUtils.s2ms(nextKf.getAtTime()) > endTimeMs) {
                    nextKf = new VisualFilterConfigKeyFrame(trimmedFilter.getId());
                    nextKf.setParam(trimmedFilter);
                    nextKf.setAtTime(endTime);
                }
                int nextTimeMs = MiscUtils.s2ms(nextKf.getAtTime());
                VisualM.FilterParams filter = kf.build(nextKf);
                filter.setTimeRange(atTimeMs, nextTimeMs);
                result.add(filter);
            }
        }
        return result;
    }
}
