/*
 * Applies a blur mask centred on an animated point to the content. The constructor reads an amount
 * from value 1, a centre point from value 2 and a boolean from value 3, storing that boolean's
 * negation in inverted. render converts the centre to fractions of the context size, records the
 * content through the blur paint into a reused node, and keeps the paint as the node's layer
 * paint. applyProgress advances the amount and the centre.
 */
package app.effect;

import android.graphics.PointF;

import com.alvaza.graphics.BlurMaskFilter;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

import anim.AnimatedValue;
import render.RenderContext;
import values.FloatValueSource;
import values.PointValueSource;
import effect.EffectList;

class RadialBlurEffect extends EffectChain.Stage {
    private Paint paint = new Paint();
    private RenderNode node = RenderNode.create("RadialBlur");

    private AnimatedValue amount;
    private AnimatedValue center;
    private boolean inverted = false;

    RadialBlurEffect(EffectList.Effect parmas) {
        super(parmas, EffectChain.Stage.layer);

        // Value 0 is not read. Fewer than four values leaves amount and center null, so render
        // yields nothing.
        if (parmas.getValues().size() >= 4) {
            EffectList.EffectValue v1 = (EffectList.EffectValue) parmas.getValues().get(1);
            if (v1 instanceof EffectList.RangeValueEffect) {
                amount = ((FloatValueSource)
                        ((EffectList.RangeValueEffect) v1).getValue()
                ).createValue();
            }

            EffectList.EffectValue v2 = (EffectList.EffectValue) parmas.getValues().get(2);
            if (v2 instanceof EffectList.EnumValueEffect) {
                center = ((PointValueSource)
                        ((EffectList.EnumValueEffect) v2).getValue()
                ).createValue();
            }

            EffectList.EffectValue v3 = (EffectList.EffectValue) parmas.getValues().get(3);
            if (v3 instanceof EffectList.BooleanValueEffect) {
                inverted = !(Boolean) ((EffectList.BooleanValueEffect) v3).getValue();
            }
        }
    }

    @Override
    public RenderNode render(RenderContext context, boolean contentIsOriginal) {
        if (amount == null || center == null) {
            return null;
        }

        float radius = (float) amount.getValue();
        if (inverted) {
            // When inverted is set, the amount is a percentage of 0.55, so 40 gives 0.22;
            // otherwise it is used as is.
            radius = (radius / 100f) * (0.55f);
        }

        // Zero or less clears the filter, and the content is drawn unblurred.
        if (radius > 0) {
            PointF origin = (PointF) center.getValue();


            // The centre is normalised: at (540, 960) on a 1080 by 1920 context, x and y are both
            // 0.5.
            float x = origin.x / context.getWidth();
            float y = origin.y / context.getHeight();

            paint.setMaskFilter(new BlurMaskFilter(radius, inverted, x, y));
        } else {
            paint.setMaskFilter(null);
        }

        context.prepare(contentIsOriginal);
        Canvas canvas = node.start(context.getWidth(), context.getHeight());
        try {
            if (!context.draw(canvas, paint)) return null;
        } finally {
            node.end(canvas);
            node.setLayerPaint(paint);
        }
        return node;
    }

    @Override
    public void applyProgress(float progress) {
        if (amount != null) {
            amount.setProgress(progress);
        }
        if (center != null) {
            center.setProgress(progress);
        }
    }
}
