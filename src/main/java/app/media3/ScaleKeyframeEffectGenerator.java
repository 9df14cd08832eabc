/*
 * Builds one MOVE animation effect over a time window that shrinks a unit rect to 70% about its
 * centre, snaps back, shrinks again, snaps back and holds full size. The keyframes are set through
 * the static AnimationEffectBuilder.matrix, which is reset before use.
 */
package app.media3;

import android.graphics.RectF;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectResourceStore;

import java.util.ArrayList;
import java.util.List;

class ScaleKeyframeEffectGenerator implements AnimationEffectBuilder.AnimationEffectFactory {
    private int durationMs = 500;

    public ScaleKeyframeEffectGenerator() {
    }

    @Override
    public List createEffects(float sourceStartMs, float sourceEndMs, EffectResourceStore
            resourceStore) {
        List list = new ArrayList<>();
        int start = (int) (sourceStartMs * 1000);
        int end = (int) (sourceEndMs * 1000);

        AnimationEffects ae2 = new AnimationEffects(durationMs, VisualM.AnimationType2.MOVE, start, end);
        RectF rectMin = new RectF(0, 0, 1.f, 1.f);
        RectF rectMx2 = new RectF(rectMin);
        AnimationEffectBuilder.matrix.reset();
        // Scaling 0.7 about (0.5, 0.5) maps the unit rect to (0.15, 0.15, 0.85, 0.85).
        AnimationEffectBuilder.matrix.setScale(0.7f, 0.7f, 0.5f, 0.5f);
        AnimationEffectBuilder.matrix.mapRect(rectMx2, rectMin);
        ae2.addClipPoint(rectMin, 0);
        ae2.addClipPoint(rectMx2, 100);

        // Two points share 100 and two share 200, so the rect jumps back to full size there
        // instead of growing gradually.
        ae2.addClipPoint(rectMin, 100);
        ae2.addClipPoint(rectMx2, 200);

        ae2.addClipPoint(rectMin, 200);
        ae2.addClipPoint(rectMin, 500);
        list.add(ae2);
        return list;
    }
}
