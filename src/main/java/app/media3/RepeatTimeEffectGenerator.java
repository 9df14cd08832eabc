/*
 * Splits one video segment into up to three pieces: an unchanged lead-in before the effect window,
 * the window itself set to double speed, and a tail that fills the rest of the original timeline.
 * A list holding more than one item, or one where TimeEffectUtils.findVideoObject finds nothing,
 * is returned untouched. Otherwise the list is cleared and refilled in place with clones of the
 * found segment, each bound to mediaObject when one is given.
 */
package app.media3;

import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.models.MediaObject;

import java.util.List;

class RepeatTimeEffectGenerator implements TimeEffectUtils.EffectParser {
    String generatorName = "RepeatTimeEffectGenerator";

    RepeatTimeEffectGenerator() {
    }

    @Override
    public List parse(MediaObject mediaObject, float bindFactor, List per, float startTime, float endTime, Object... args) {
        if (per.size() > 1) {
            return per;
        }
        // Window bounds in ms, relative to the segment's timeline start.
        int start = (int) (startTime * 1000);
        int end = (int) (endTime * 1000);
        int effectRange = end - start;

        VideoObject arg_prev = TimeEffectUtils.findVideoObject(per);
        if (arg_prev == null) {
            return per;
        }
        float currentSpeed = arg_prev.getSpeed();
        int clipEnd = arg_prev.getDuration();
        arg_prev.getMaxDuration();
        per.clear();
        int preStartPos = arg_prev.getTimelineStart();
        // A timeline end of 0 is read as the clip duration.
        int preEndPos = arg_prev.getTimelineEnd() == 0 ? clipEnd : arg_prev.getTimelineEnd();

        VideoObject cur0 = TimeEffectUtils.cloneWithFlags(arg_prev);
        int endClip0;
        int newEndClip0;
        // Lead-in: the source advances start * speed ms. Example: speed 1, clip start 0, start
        // 2000 give source 0-2000 on timeline preStart to preStart + 2000, capped at the segment
        // end.
        if (start > 0) {
            int startClip = arg_prev.getClipStart();
            endClip0 = (int) (startClip + start * currentSpeed);
            cur0.setClipTime(startClip, endClip0);
            int newStartClip0 = preStartPos;
            newEndClip0 = Math.min(newStartClip0 + start, preEndPos);
            cur0.setTimeline(newStartClip0, newEndClip0);
            if (mediaObject != null) {
                mediaObject.addBindedImageObjectInternal(cur0, bindFactor);
            }
            per.add(cur0);
        } else {
            // With no lead-in, the repeated part starts at the clip start and at the original
            // timeline start.
            endClip0 = arg_prev.getClipStart();
            newEndClip0 = preStartPos;
        }

        // the repeated part plays at double speed
        VideoObject cur1 = TimeEffectUtils.cloneWithFlags(arg_prev);
        // Source span is the window length times the old speed. Example: window 2000-5000 at speed
        // 1 gives source 2000-5000 on timeline preStart + 2000 to preStart + 5000, with speed set
        // to 2.
        cur1.setClipTime(endClip0, (int) (endClip0 + effectRange * currentSpeed));
        int newEndClip1 = Math.min(preEndPos, preStartPos + end);
        cur1.setTimeline(newEndClip0, newEndClip1);
        cur1.setSpeed(currentSpeed * 2);
        cur1.setFlagEnabled(true);

        if (mediaObject != null) {
            mediaObject.addBindedImageObjectInternal(cur1, bindFactor);
        }
        per.add(cur1);
        endClip0 = cur1.getClipEnd();

        // The tail exists only when the window ends before the clip duration; it continues the
        // source from where the repeated part stopped.
        if (end < clipEnd) {
            VideoObject cur2 = TimeEffectUtils.cloneWithFlags(arg_prev);
            cur2.setClipTime(endClip0, arg_prev.getClipEnd());
            cur2.setTimeline(newEndClip1, preEndPos);
            // Speed is source length over timeline length, so the tail exactly fills its slot:
            // 3000 ms of source in 2000 ms of timeline gives 1.5.
            cur2.setSpeed((cur2.getClipEnd() - cur2.getClipStart() + 0f) / (cur2.getTimelineEnd
                    () - cur2.getTimelineStart()));

            if (mediaObject != null) {
                mediaObject.addBindedImageObjectInternal(cur2, bindFactor);
            }
            per.add(cur2);
        }

        return per;
    }
}
