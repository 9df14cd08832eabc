/*
 * Applies a slow-motion time effect by splitting a single video layer into up to three clones. The
 * first is an optional part before the effect at original speed, the second is the slowed part,
 * and the third is the remainder, where the source resumes further on. Each clone is bound to the
 * media object when one is given, and the layer list is cleared and refilled in place.
 */
package app.media3;

import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.models.MediaObject;

import java.util.List;

class SlowTimeEffectGenerator implements TimeEffectUtils.EffectParser {
    String generatorName = "SlowTimeEffectGenerator";

    private final float slowFactor;
    private final int minSegmentMs;


    public SlowTimeEffectGenerator() {
        this(500 * 2, 0.5f);
    }

    public SlowTimeEffectGenerator(int duration, float factor) {
        minSegmentMs = duration;
        slowFactor = factor;
    }

    @Override
    public List parse(MediaObject media, float ratio, List layers, float objStart, float objEnd, Object... args) {
        // Only a single-layer list is rewritten. A list with more layers, or one without a video
        // object, is returned untouched.
        if (layers.size() > 1) {
            return layers;
        }
        VideoObject origin = TimeEffectUtils.findVideoObject(layers);
        if (origin == null) {
            return layers;
        }

        int duration = origin.getDuration();

        int tFrom = (int) (objStart * 1000f);
        int tTo = (int) (objEnd * 1000f);

        // The span used for the slowed part is at least minSegmentMs, which is 1000 ms by default,
        // so a 400 ms request is computed as 1000.
        int safeDuration = Math.max(minSegmentMs, tTo - tFrom);

        // The original layer is not added back; only its clones follow.
        layers.clear();
        int sFrom = origin.getTimelineStart();
        int sEnd;
        if (origin.getTimelineEnd() == 0) {
            sEnd = duration;//reflect no timeline
        } else {
            sEnd = origin.getTimelineEnd();
        }

        VideoObject sub = TimeEffectUtils.cloneWithFlags(origin);
        int offset;
        int start;
        // The leading part exists only when the effect starts after 0 and inside the timeline. It
        // plays source from clipStart to clipStart plus tFrom times the speed.
        if (tFrom > 0 && tFrom + sFrom < sEnd) {
            int clipStart = origin.getClipStart();
            offset = (int) (clipStart + tFrom * sub.getSpeed());
            sub.setClipTime(clipStart, offset);

            start = Math.min(tFrom + sFrom, sEnd);
            sub.setTimeline(sFrom, start);
            layers.add(sub);
            if (media != null) {
                media.addBindedImageObjectInternal(sub, ratio);
            }
        } else {
            start = sFrom;
            offset = origin.getClipStart();
        }


        //慢放片段
        VideoObject duplicate = TimeEffectUtils.cloneWithFlags(origin);
        // The integer division happens before the float conversion, so 1001 gives 500. Half of the
        // span's worth of source is stretched over the whole timeline span.
        float right = safeDuration / 2;
        int slowEnd = (int) (origin.getSpeed() * right) + offset;

        duplicate.setClipTime(offset, slowEnd);
        int end = Math.min(sEnd, sFrom + tTo);
        duplicate.setTimeline(start, end);
        // For example, start 2000, end 3000 and 500 ms of source give a speed of 0.5.
        float speed = (duplicate.getClipEnd() - duplicate.getClipStart() + 0f) / (end - start);
        duplicate.setSpeed(speed);
        duplicate.setMuted(false);
        if (media != null) {
            media.addBindedImageObjectInternal(duplicate, ratio);
        }
        layers.add(duplicate);

        // Skips a second half-span of source so the rest resumes where unslowed playback would be.
        // Offset 2000, right 500 and speed 1 give slowEnd 2500 and restStart 3000.
        int restStart = slowEnd + (int) (right * origin.getSpeed());


        //后续原始片段
        VideoObject rest = TimeEffectUtils.cloneWithFlags(origin);
        // When the effect reaches the source duration, there is no remainder and the unused clone
        // is released.
        if (tTo < duration) {
            rest.setClipTime(restStart, origin.getClipEnd());

            rest.setTimeline(end, sEnd);
            // Speed is recomputed as source length over timeline length so the remainder fits
            // between end and sEnd.
            speed = (rest.getClipEnd() - rest.getClipStart() + 0f) / (rest.getTimelineEnd() - rest.getTimelineStart());

            rest.setSpeed(speed);
            if (media != null) {
                media.addBindedImageObjectInternal(rest, ratio);
            }
            layers.add(rest);

        } else {
            rest.release();
        }

        return layers;
    }

}
