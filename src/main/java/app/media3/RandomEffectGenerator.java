/*
 * Fills a span with alternating segments of effect 65552: 100 ms segments with value 0 alternate
 * with 200 ms segments carrying a random value from 1 to 31. When an EffectResourceStore is given,
 * the random values are kept in it, so later calls with the same store reuse the same sequence
 * instead of drawing new values.
 */
package app.media3;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectResourceStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class RandomEffectGenerator implements AnimationEffectBuilder.AnimationEffectFactory {
    /**
     * Static and replaced by every constructor call, so all instances share the most recently
     * created generator.
     */
    private static Random random;
    private int offDurationMs;
    private int onDurationMs;

    public RandomEffectGenerator() {
        this.onDurationMs = 100;
        this.offDurationMs = 200;
        random = new Random();
    }

    /**
     * Rejects 0 so a random segment never carries the value used by the plain segments; the result
     * lies between 1 and 31.
     */
    private short nextRandomValue() {
        short value;
        do {
            value = (short) random.nextInt(32);
        } while (value == 0);
        return value;
    }

    @Override
    public List createEffects(float effectStart, float effectEnd, EffectResourceStore resourceStore) {
        List createdEffects = new ArrayList();
        int endTime = (int) (effectEnd * 1000.0f);
        int currentTime = (int) (effectStart * 1000.0f);
        int duration = endTime - currentTime;
        short[] effectData = null;
        if (resourceStore != null) {
            try {
                // Stored data that is not a short array fails the cast and is regenerated below.
                effectData = (short[]) resourceStore.getData();
            } catch (Exception e) {
                effectData = null;
            }
        }
        if (effectData == null) {
            // One value per full 300 ms cycle. A 1000 ms span yields 3 values; a span under 300 ms
            // returns no effects and stores nothing.
            int count = duration / (this.onDurationMs + this.offDurationMs);
            if (count <= 0) {
                return createdEffects;
            }
            effectData = new short[count];
            for (int index = 0; index < count; index++) {
                effectData[index] = nextRandomValue();
            }
            if (resourceStore != null) {
                resourceStore.setData(effectData);
            }
        }
        int index = 0;
        // Trace for 0 to 1000 ms with 3 values: 0–100 zero, 100–300 random, 300–400 zero, 400–600
        // random, 600–700 zero, 700–900 random. If the end is reached after a zero segment, the
        // index is not advanced, but the next pass fails the time check and moves on. Stored
        // values beyond the span therefore produce nothing.
        while (index < effectData.length) {
            if (currentTime < endTime) {
                createdEffects.add(new AnimationEffects(65552, 0, currentTime, Math.min(this.onDurationMs + currentTime, endTime)));
                currentTime += this.onDurationMs;
                if (currentTime < endTime) {
                    VisualM randomEffect = new AnimationEffects(65552, effectData[index], currentTime, Math.min(this.offDurationMs + currentTime, endTime));
                    int halfDuration = this.offDurationMs / 2;
                    randomEffect.setOffsets(halfDuration, halfDuration);
                    createdEffects.add(randomEffect);
                    currentTime += this.offDurationMs;
                } else {
                    continue;
                }
            }
            index++;
        }
        // Fills the remainder after the last full cycle with a zero segment; in the trace above,
        // that is 900–1000.
        if (effectData.length > 0 && currentTime < endTime) {
            createdEffects.add(new AnimationEffects(65552, 0, currentTime, Math.min(this.onDurationMs + currentTime, endTime)));
        }
        return createdEffects;
    }
}
