/*
 * Desaturates the incoming content and then recolours it with a tint matrix derived from a start
 * and an end colour, using two recorded nodes. The constructor reads a range value as saturation
 * and takes the tint endpoints from list positions 0 and 1, as fixed float arrays or as animated
 * keyframe values; resolveStartTint and resolveEndTint prefer the animated ones. render records
 * the content into contentNode through the saturation filter, then records contentNode into
 * matrixNode through the tint filter and returns matrixNode. applyProgress advances the animated
 * values that render reads.
 */
package app.effect;

import android.graphics.ColorMatrix;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.ColorMatrixColorFilter;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

import anim.AnimatedValue;
import render.RenderContext;
import values.FloatValueSource;
import values.ValueSource;
import effect.EffectList;

import java.util.List;

/**
 * 颜色处理：饱和度+色彩平衡。
 */
class ColorMatrixEffect extends EffectChain.Stage {

    private final ColorMatrix saturationMatrix = new ColorMatrix();
    private final ColorMatrixColorFilter saturationFilter =
            new ColorMatrixColorFilter(saturationMatrix);

    private final ColorMatrix tintMatrix = new ColorMatrix();
    private final ColorMatrixColorFilter tintFilter =
            new ColorMatrixColorFilter(tintMatrix);

    private RenderNode matrixNode = RenderNode.create("colorMatrix");
    private RenderNode contentNode = RenderNode.create("content");

    private Paint tintPaint = new Paint();
    private Paint saturationPaint = new Paint();

    private float[] startTint;
    private float[] endTint;
    private AnimatedValue saturation;

    private AnimatedValue startTintParam;
    private AnimatedValue endTintParam;


    ColorMatrixEffect(EffectList.Effect parmas) {
        super(parmas, EffectChain.Stage.layer);

        // index counts every value, so a tint endpoint is recognised only at list positions 0 and
        // 1, whatever other values precede it.
        int index = 0;

        for (EffectList.EffectValue value : (List<EffectList.EffectValue>) parmas.getValues()) {

            if (value instanceof EffectList.RangeValueEffect) {
                saturation = ((FloatValueSource) ((EffectList.RangeValueEffect) value).getValue()).createValue();

            } else if (value instanceof EffectList.FloatArrayValueEffect) {
                if (index == 0) {
                    startTint = (float[]) ((EffectList.FloatArrayValueEffect) value).getValue();
                } else if (index == 1) {
                    endTint = (float[]) ((EffectList.FloatArrayValueEffect) value).getValue();
                }

            } else if (value instanceof EffectList.KeyframeValueEffect) {
                if (index == 0) {
                    startTintParam = ((ValueSource) ((EffectList.KeyframeValueEffect) value).getValue()).createValue();
                } else if (index == 1) {
                    endTintParam = ((ValueSource) ((EffectList.KeyframeValueEffect) value).getValue()).createValue();
                }
            }

            index++;
        }
    }

    private float[] resolveStartTint() {
        if (startTintParam != null) {
            return (float[]) startTintParam.getValue();
        } else {
            return startTint;
        }
    }

    private float[] resolveEndTint() {
        if (endTintParam != null) {
            return (float[]) endTintParam.getValue();
        } else {
            return endTint;
        }
    }

    @Override
    public RenderNode render(RenderContext context, boolean contentIsOriginal) {

        // Saturation is a percentage: 25 gives s = 0.25 and a saturation factor of 0.75 below.
        // With no saturation value, s is 0 and the content keeps full saturation.
        float sv = saturation != null ? (float) saturation.getValue() : 0f;
        float s = sv / 100f;

        context.prepare(contentIsOriginal);
        Canvas c = contentNode.start(context.getWidth(), context.getHeight());

        saturationMatrix.setSaturation(1.0f - (float) s);
        saturationFilter.setColorMatrix(saturationMatrix);
        saturationPaint.setColorFilter(saturationFilter);

        // If the context draws nothing, no tint pass runs and the stage yields null.
        if (!context.draw(c, saturationPaint)) {
            contentNode.end(c);
            return null;
        }
        contentNode.end(c);

        Canvas c2 = matrixNode.start(context.getWidth(), context.getHeight());

        float[] sc = this.resolveStartTint();
        float[] ec = this.resolveEndTint();

        // Reset to identity so that, unless both tint endpoints are present, the tint pass leaves
        // colours unchanged.
        tintMatrix.reset();

        if (sc != null && ec != null) {
            float r = (ec[0] - sc[0]);
            float g = (ec[1] - sc[1]);
            float b = (ec[2] - sc[2]);
            // Each colour channel is scaled by its end-minus-start difference, and alpha by s.
            tintMatrix.setScale(r, g, b, s);

            // getArray exposes the 4x5 row-major backing array. Entries 4, 9 and 14 are the red,
            // green and blue offsets, set to the start colour times 300, so a start red of 0.1
            // adds 30.
            float[] array = tintMatrix.getArray();
            array[4] = sc[0] * 300.0f;
            array[9] = sc[1] * 300.0f;
            array[14] = sc[2] * 300.0f;
        }

        tintFilter.setColorMatrix(tintMatrix);

        if (s < 1.0f) {
            context.draw(c2, saturationPaint);
        }

        tintPaint.setColorFilter(tintFilter);
        c2.drawNode(contentNode, tintPaint);

        matrixNode.end(c2);
        return matrixNode;
    }

    @Override
    public void applyProgress(float progress) {
        if (saturation != null) {
            saturation.setProgress(progress);
        }
        if (startTintParam != null) {
            startTintParam.setProgress(progress);
        }
        if (endTintParam != null) {
            endTintParam.setProgress(progress);
        }
    }
}
