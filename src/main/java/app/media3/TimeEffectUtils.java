/*
 * Registers parsers for slow and repeat time effects in a static map when the class loads.
 * parseEffect looks up a clip's parser, rejects empty spans, clears the previous media object's
 * bound image, and delegates the work. cloneWithFlags and findVideoObject are helpers for the
 * video objects those parsers handle.
 */
package app.media3;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.EffectClip;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TimeEffectUtils {

    private static String tag = "TimeEffectUtils";
    private static Map effectParsers = new HashMap();

    static {
        registerParser(EffectType.SLOW, new SlowTimeEffectGenerator());
        registerParser(EffectType.REPEAT, new RepeatTimeEffectGenerator());
    }

    /**
     * The clone is flagged, looping and unmuted. The source object's flags are left as they were.
     */
    static VideoObject cloneWithFlags(VideoObject videoObject) {
        VideoObject copy = (VideoObject) videoObject.clone();
        copy.setFlagged(true);
        copy.setLooping(true);
        copy.setMuted(false);
        return copy;
    }

    static VideoObject findVideoObject(List list) {
        // Only the first element is examined, and an empty list makes get(0) throw. The search
        // goes at most two group levels down, always through child 0.
        Object first = list.get(0);
        if (first instanceof MGroup) {
            VisualM child = ((MGroup) first).getChild(0);
            if (child instanceof MGroup) {
                VisualM child2 = ((MGroup) child).getChild(0);
                if (child2 instanceof VideoObject) {
                    return ((VideoObject) child2);
                }
            } else if (child instanceof VideoObject) {
                return ((VideoObject) child);
            }
        } else if (first instanceof VideoObject) {
            return (VideoObject) first;
        }
        return null;
    }

    public static List parseEffect(MediaObject lastMediaObject, float outPointF, EffectClip effectClip, List list, Object... args) {
        EffectParser effectParser = (EffectParser) effectParsers.get(effectClip.getEffectType());
        // Rejects an empty or inverted span, or a type without a parser, by logging and returning
        // null before anything is cleared.
        if (effectClip.getStartTime() >= effectClip.getEndTime() || effectParser == null) {
            LogUtil.i(tag, "parseEffect: null");
            return null;
        }
        // The bound image is cleared only after validation passes.
        if (lastMediaObject != null) {
            lastMediaObject.cleanBindImageObjectInternal();
        }
        return effectParser.parse(lastMediaObject, outPointF, list, effectClip.getStartTime(), effectClip.getEndTime(), args);
    }

    private static void registerParser(EffectType effectType, EffectParser effectParser) {
        effectParsers.put(effectType, effectParser);
    }

    public interface EffectParser {
        List parse(MediaObject mediaObject, float outPointF, List list, float startTime, float endTime, Object... args);
    }
}
