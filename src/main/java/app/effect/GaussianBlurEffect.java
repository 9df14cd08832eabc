/*
 * Blurs the incoming content with a normal-style blur mask whose radius is an animated value taken
 * from the effect's range value. render records the content into a reused node through the blur
 * paint and attaches that paint as the node's layer paint. applyProgress advances the radius.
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

import java.util.List;

/**
 * 高斯模糊特效。
 */
class GaussianBlurEffect extends EffectChain.Stage {

    private Paint paint = new Paint();
    private RenderNode node = RenderNode.create("GaussianBlur");
    private AnimatedValue radius;

    GaussianBlurEffect(EffectList.Effect parmas) {
        super(parmas, EffectChain.Stage.layer);

        // With several range values, the last one wins.
        for (EffectList.EffectValue value : (List<EffectList.EffectValue>) parmas.getValues()) {
            if (value instanceof EffectList.RangeValueEffect) {
                radius = ((FloatValueSource)
                        ((EffectList.RangeValueEffect) value).getValue()
                ).createValue();
            }
        }
    }

    @Override
    public RenderNode render(RenderContext context, boolean contentIsOriginal) {
        float value = radius != null ? (float) radius.getValue() : 0f;

        // A radius of zero or less, or no radius value, clears the mask filter, so the content
        // passes through unblurred.
        if (value > 0) {
            paint.setMaskFilter(new BlurMaskFilter(value, BlurMaskFilter.Blur.NORMAL));
        } else {
            paint.setMaskFilter(null);
        }

        context.prepare(contentIsOriginal);
        Canvas c = node.start(context.getWidth(), context.getHeight());
        try {
            if (!context.draw(c, paint)) return null;
        } finally {
            node.end(c);
            // Set in finally, so the node carries the paint even when nothing was drawn.
            node.setLayerPaint(paint);
        }
        return node;
    }

    @Override
    public void applyProgress(float progress) {
        if (radius != null) {
            radius.setProgress(progress);
        }
    }
}
