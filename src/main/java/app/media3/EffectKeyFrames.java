/*
 * Splits an effect's span evenly among its presets. Each preset is built into a FilterParams,
 * tagged with the effect id, and given the slot from i times the step to i plus one times the
 * step, in milliseconds.
 */
package app.media3;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter presets of an effect laid out one after another over its span.
 */
abstract class EffectKeyFrames {

    /**
     * @param presets  the effect's preset filters (VisualFilterConfig), in order
     * @param duration the effect's span in seconds, shared equally by the presets
     */
    static List buildKeyFrames(int effectId, List presets, float duration) {
        List frames = new ArrayList();
        // Integer division: 1 s over 3 presets gives steps of 333 ms, so the last preset ends at
        // 999 ms. An empty preset list throws ArithmeticException.
        int stepMs = MiscUtils.s2ms(duration) / presets.size();
        for (int i = 0; i < presets.size(); i++) {
            VisualM.FilterParams params = ((VisualFilterConfig) presets.get(i)).build();
            params.index = effectId;
            frames.add(params.setTimeRange(i * stepMs, (i + 1) * stepMs));
        }
        return frames;
    }
}
