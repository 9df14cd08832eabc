/*
 * Applies a blur mask built from two animated values, the first two effect values. render scales
 * the second value into a curve amount and floors the first into an integer radius. It then
 * records the content into a reused node through the resulting paint and keeps that paint as the
 * node's layer paint. applyProgress advances both values.
 */
package app.effect;

import com.alvaza.graphics.BlurMaskFilter;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

import anim.AnimatedValue;
import render.RenderContext;
import values.FloatValueSource;
import effect.EffectList;

class MotionBlurEffect extends EffectChain.Stage {

    private Paint paint = new Paint();
    private RenderNode node = RenderNode.create("MotionBlur");

    private AnimatedValue radius;
    private AnimatedValue angle;

    MotionBlurEffect(EffectList.Effect parmas) {
        super(parmas, EffectChain.Stage.layer);
        if (parmas.getValues().size() > 1) {
            EffectList.EffectValue v0 = (EffectList.EffectValue) parmas.getValues().get(0);
            if (v0 instanceof EffectList.RangeValueEffect) {
                radius = ((FloatValueSource)
                        ((EffectList.RangeValueEffect) v0).getValue()
                ).createValue();
            }

            EffectList.EffectValue v1 = (EffectList.EffectValue) parmas.getValues().get(1);
            if (v1 instanceof EffectList.RangeValueEffect) {
                angle = ((FloatValueSource)
                        ((EffectList.RangeValueEffect) v1).getValue()
                ).createValue();
            }
        }
    }

    @Override
    public RenderNode render(RenderContext context, boolean contentIsOriginal) {
        // Both values must exist, or no node is produced.
        if (radius == null || angle == null) return null;

        float curve = (float) angle.getValue();
        // A value of zero or below clears the filter, so the content is drawn unblurred.
        if (curve > 0) {
            // The value is treated as a percentage of 0.21, so 50 gives 0.105.
            curve = curve / 100 * 0.21f;
            // Math.floor rounds down, so a radius of 3.7 becomes 3.
            int r = (int) Math.floor((Float) radius.getValue());
            paint.setMaskFilter(new BlurMaskFilter(curve, r));
        } else {
            paint.setMaskFilter(null);
        }

        context.prepare(contentIsOriginal);
        Canvas canvas = node.start(context.getWidth(), context.getHeight());
        try {
            if (!context.draw(canvas, paint)) return null;
        } finally {
            node.end(canvas);
            // Kept on the node so that the chain's final draw reapplies it.
            node.setLayerPaint(paint);
        }
        return node;
    }


    @Override
    public void applyProgress(float progress) {
        if (angle != null) {
            angle.setProgress(progress);
        }
        if (radius != null) {
            radius.setProgress(progress);
        }
    }
}
