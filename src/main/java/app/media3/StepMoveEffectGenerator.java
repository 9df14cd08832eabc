/*
 * Returns a STATIC effect covering the whole window plus one MOVE effect per 500 ms step from the
 * window start. Each step lasts half a step and shrinks the unit rect to 66.6% about its centre.
 * The static AnimationEffectBuilder.matrix is reset on every step before use.
 */
package app.media3;

import android.graphics.RectF;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectResourceStore;

import java.util.ArrayList;
import java.util.List;

class StepMoveEffectGenerator implements AnimationEffectBuilder.AnimationEffectFactory {
    private int stepMs = 500;

    public StepMoveEffectGenerator() {
    }

    @Override
    public List createEffects(float sourceStartMs, float sourceEndMs, EffectResourceStore
            resourceStore) {
        List list = new ArrayList<>();
        int start = (int) (sourceStartMs * 1000);
        int end = (int) (sourceEndMs * 1000);

        list.add(new AnimationEffects(VisualM.AnimationType2.STATIC, start, end));
        int unit = stepMs;
        // A window of 0-1200 ms gives steps at 0, 500 and 1000, each running 250 ms; an end at or
        // before the start gives only the static effect.
        for (int i = start; i < end; i += unit) {
            AnimationEffects ae2 = new AnimationEffects(unit / 2, VisualM.AnimationType2.MOVE, i,
                    Math.min(end, i + unit / 2));
            RectF rectMin = new RectF(0, 0, 1.f, 1.f);
            RectF rectMx2 = new RectF(rectMin);
            AnimationEffectBuilder.matrix.reset();
            // Maps the unit rect to about (0.167, 0.167, 0.833, 0.833).
            AnimationEffectBuilder.matrix.setScale(0.666f, 0.666f, 0.5f, 0.5f);
            AnimationEffectBuilder.matrix.mapRect(rectMx2, rectMin);
            ae2.setStartEndRects(rectMin, rectMx2);
            ae2.setOffsets(0, unit / 2);
            ae2.setLevels(100, 100, 20);
            list.add(ae2);
        }
        return list;
    }

}
