/*
 * Filters the content through a mask filter built from two animated range values. The constructor
 * reads the first two effect values. render truncates their current values, records the content
 * into a reused node through that paint, and also sets the paint as the node's layer paint.
 * applyProgress advances both inputs.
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

/**
 * 马赛克特效。
 * <p>
 * 使用 {@link BlurMaskFilter} 实现。
 */
class MosaicEffect extends EffectChain.Stage {

    private Paint paint = new Paint();
    private RenderNode node = RenderNode.create("Mosaic");
    private AnimatedValue[] inputs;

    MosaicEffect(EffectList.Effect parmas) {
        super(parmas, EffectChain.Stage.layer);

        // Only the first two values are read, and only range values among them; a single value
        // leaves inputs null.
        if (parmas.getValues().size() > 1) {
            inputs = new AnimatedValue[2];
            for (int i = 0; i < 2; i++) {
                EffectList.EffectValue value = (EffectList.EffectValue) parmas.getValues().get(i);

                if (value instanceof EffectList.RangeValueEffect) {
                    inputs[i] = ((FloatValueSource)
                            ((EffectList.RangeValueEffect) value).getValue()
                    ).createValue();
                }
            }
        }
    }

    @Override
    public RenderNode render(RenderContext context, boolean contentIsOriginal) {
        // Both inputs are required; otherwise the stage yields no node.
        if (inputs == null || inputs.length < 2 || inputs[0] == null || inputs[1] == null) {
            return null;
        }

        // intValue truncates toward zero, so 7.9 becomes 7.0 and -2.5 becomes -2.0.
        float h = ((Float) inputs[0].getValue()).intValue();
        float v = ((Float) inputs[1].getValue()).intValue();
        paint.setMaskFilter(new BlurMaskFilter(false, h, v));

        context.prepare(contentIsOriginal);
        Canvas c = node.start(context.getWidth(), context.getHeight());
        try {
            if (!context.draw(c, paint)) return null;
        } finally {
            node.end(c);
            node.setLayerPaint(paint);
        }
        return node;
    }

    @Override
    public void applyProgress(float progress) {
        if (inputs != null) {
            for (AnimatedValue value : inputs) {
                if (value != null) value.setProgress(progress);
            }
        }
    }
}
