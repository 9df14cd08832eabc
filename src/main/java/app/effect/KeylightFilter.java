/*
 * A render stage that keys out a colour by drawing the render context into its own render node,
 * using a mask-filtered layer paint. The key colour comes from either a fixed four-float array or
 * an animated keyframe value. The threshold comes from an animated range. applyProgress advances
 * the animated values and render reads them. The mask filter is rebuilt only when the colour or
 * the threshold changes.
 */
package app.effect;

import android.graphics.Color;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;
import com.alvaza.graphics.TypedMaskFilter;
import com.alvaza.models.VisualFilterConfig;

import app.animation.AnimatedValue;
import app.animation.KeyframeSource;
import app.animation.RangeSource;
import app.render.RenderContext;
import app.util.ColorUtil;
import effect.EffectList;

class KeylightFilter extends EffectChain.Stage {
    private TypedMaskFilter maskFilter;
    private Paint paint = new Paint();
    private RenderNode keylightNode = RenderNode.create("Keylight");
    /**
     * Starting at -1 and NaN: since NaN compares unequal to every float, the first render always
     * builds a mask filter, even for a colour whose int value is -1.
     */
    private int lastColor = -1;
    private float lastThreshold = Float.NaN;
    private float[] colorValues;
    private AnimatedValue colorParam, thresholdParam;

    KeylightFilter(EffectList.Effect effect) {
        super(effect, 1);
        // With one value or fewer, neither colour source is set, so render returns null.
        if (effect.getValues().size() > 1) {
            EffectList.EffectValue ev = effect.findValue("Keylight 906-0004");
            if (ev instanceof EffectList.FloatArrayValueEffect) {
                colorValues = (float[]) ((EffectList.FloatArrayValueEffect) ev).getValue();
            } else if (ev instanceof EffectList.KeyframeValueEffect) {
                colorParam = ((KeyframeSource) ((EffectList.KeyframeValueEffect) ev).getValue()).getAnimatedValue();
            }
            ev = effect.findValue("Keylight 906-0005");
            if (ev instanceof EffectList.RangeValueEffect) {
                thresholdParam = ((RangeSource) ((EffectList.RangeValueEffect) ev).getValue()).getAnimatedValue();
            }
        }
    }

    /**
     * Index 3 is passed first, then indices 0 to 2. The values come from the animated parameter if
     * present, otherwise from the fixed array.
     */
    private int computeColor() {
        if (colorParam != null) {
            float[] v = (float[]) colorParam.getValue();
            return ColorUtil.toArgb(v[3], v[0], v[1], v[2]);
        } else if (colorValues != null) {
            return ColorUtil.toArgb(colorValues[3], colorValues[0], colorValues[1], colorValues[2]);
        }
        return Color.GREEN;
    }

    private float computeThreshold() {
        if (thresholdParam != null) {
            return (Float) thresholdParam.getValue();
        }
        // Default threshold when no animated range is set. render divides it by 100, so 50 becomes
        // 0.5.
        return 50;
    }

    @Override
    public RenderNode render(RenderContext renderContext, boolean blit) {
        if (colorParam == null && colorValues == null) return null;

        int color = computeColor();
        float threshold = computeThreshold();

        if (computeColor() != lastColor || threshold != lastThreshold) {
            // Black uses a filter built from a type code alone. Other colours get a chroma key
            // whose threshold and shadow are both the threshold divided by 100; for example, 30
            // gives 0.3.
            if (color == Color.BLACK) {
                maskFilter = new TypedMaskFilter(65561);
            } else {
                VisualFilterConfig.ChromaKey chromaKey = new VisualFilterConfig.ChromaKey(color);
                chromaKey.setMode(2);
                chromaKey.setThreshold(threshold / 100);
                chromaKey.setShadow(threshold / 100);
                maskFilter = new TypedMaskFilter(65560, chromaKey.build());
            }
            lastColor = color;
            lastThreshold = threshold;
        }
        paint.setMaskFilter(maskFilter);

        renderContext.prepare(blit);
        Canvas canvas = keylightNode.start(renderContext.getWidth(), renderContext.getHeight());
        // The finally block ends the recording and sets the layer paint even when nothing is drawn
        // and null is returned.
        try {
            boolean drew = renderContext.drawTo(canvas, null);
            if (!drew) return null;
        } finally {
            keylightNode.end(canvas);
            keylightNode.setLayerPaint(paint);
        }
        return keylightNode;
    }

    @Override
    public void applyProgress(float progress) {
        if (colorParam != null) colorParam.update(progress);
        if (thresholdParam != null) thresholdParam.update(progress);
    }
}
