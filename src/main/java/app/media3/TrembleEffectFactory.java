/*
 * Splits a time span into 500 ms steps. For each step it emits a fixed-id effect and a
 * decelerating move from the full unit frame to a frame scaled to 0.666 about its centre. Both
 * effects cover the first half of the step, clamped to the span's end.
 */
package app.media3;

import android.graphics.RectF;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectResourceStore;

import java.util.ArrayList;
import java.util.List;

class TrembleEffectFactory implements AnimationEffectBuilder.AnimationEffectFactory {
    private int stepDuration;

    public TrembleEffectFactory() {
        this.stepDuration = 500;
    }

    @Override
    public List createEffects(float startTime, float endTime, EffectResourceStore effectResourceStore) {
        ArrayList arrayList = new ArrayList();
        // Seconds are converted to milliseconds and truncated. From 0 to 1.2 s the steps start at
        // 0, 500 and 1000, and the last one ends at min(1200, 1250) = 1200.
        int endMs = (int) (endTime * 1000.0f);
        int min;
        // Per step: a half-step effect plus a decelerating move between the full frame and a frame scaled around its centre
        for (int timeMs = (int) (startTime * 1000.0f); timeMs < endMs; timeMs += this.stepDuration) {
            min = Math.min(endMs, (this.stepDuration / 2) + timeMs);
            AnimationEffects stepEffect = new AnimationEffects(65551, timeMs, min);
            stepEffect.setOffsets(this.stepDuration / 2, 0);
            arrayList.add(stepEffect);
            AnimationEffects moveEffect = new AnimationEffects(this.stepDuration / 2, VisualM.AnimationType2.MOVE, timeMs, Math.min(endMs, timeMs + (this.stepDuration / 2)));
            moveEffect.setAnimation(VisualM.AnimationType2.MOVE, VisualM.Interpolation.DECELERATE);
            RectF fullRect = new RectF(0.0f, 0.0f, 1.0f, 1.0f);
            RectF scaledRect = new RectF(fullRect);
            // The matrix is the shared static one, so it is reset and rescaled here before
            // mapping.
            AnimationEffectBuilder.matrix.reset();
            // Scaling about (0.5,0.5) maps (0,0,1,1) to about (0.167,0.167,0.833,0.833).
            AnimationEffectBuilder.matrix.setScale(0.666f, 0.666f, 0.5f, 0.5f);
            AnimationEffectBuilder.matrix.mapRect(scaledRect, fullRect);
            moveEffect.setStartEndRects(fullRect, scaledRect);
            arrayList.add(moveEffect);
        }
        return arrayList;
    }
}
