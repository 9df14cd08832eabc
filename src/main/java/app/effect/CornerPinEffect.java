/*
 * Distorts the layer content by pinning its four corners to animated points. The constructor reads
 * the first four effect values as point values and creates the mesh solver only when all four are
 * points. applyProgress advances the points, and drawDirect passes their current positions to the
 * solver in list order, builds the mesh and draws its vertex grid through the render context.
 * render records that drawing into a node created on first use, and a chain holding only this
 * stage may call drawDirect straight onto the target canvas.
 */
package app.effect;

import android.graphics.PointF;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

import anim.AnimatedValue;
import render.RenderContext;
import values.PointValueSource;
import effect.EffectList;
import mesh.Mesh;

/**
 * 4角控制
 */
class CornerPinEffect extends EffectChain.Stage {

    private Mesh solver;
    private AnimatedValue[] points;
    private RenderNode node;

    CornerPinEffect(EffectList.Effect parmas) {
        super(parmas, EffectChain.Stage.drawing);
        // With fewer than four values, points stays null and solver is never created, so the stage
        // draws nothing.
        if (parmas.getValues().size() >= 4) {
            points = new AnimatedValue[4];

            int count = 0;
            if (parmas.getValues().get(0) instanceof EffectList.EnumValueEffect) {
                points[0] = ((PointValueSource)
                        ((EffectList.EnumValueEffect) parmas.getValues().get(0)).getValue()
                ).createValue();

                count++;
            }

            if (parmas.getValues().get(1) instanceof EffectList.EnumValueEffect) {
                points[1] = ((PointValueSource)
                        ((EffectList.EnumValueEffect) parmas.getValues().get(1)).getValue()
                ).createValue();

                count++;
            }

            if (parmas.getValues().get(2) instanceof EffectList.EnumValueEffect) {
                points[2] = ((PointValueSource)
                        ((EffectList.EnumValueEffect) parmas.getValues().get(2)).getValue()
                ).createValue();

                count++;
            }

            if (parmas.getValues().get(3) instanceof EffectList.EnumValueEffect) {
                points[3] = ((PointValueSource)
                        ((EffectList.EnumValueEffect) parmas.getValues().get(3)).getValue()
                ).createValue();

                count++;
            }

            // A partial set leaves solver null, which drawDirect treats as nothing to draw.
            if (count == 4) {
                solver = new Mesh();
            }
        }
    }


    @Override
    RenderNode render(RenderContext context, boolean contentIsOriginal) {

        if (!context.isEnabled()) return null;
        if (node == null) {
            node = RenderNode.create("CornerPin");
        }

        context.prepare(contentIsOriginal);

        Canvas c = node.start(context.getWidth(), context.getHeight());
        try {
            // Returns null when nothing was drawn; the finally block still closes the recording.
            if (!drawDirect(c, context, null)) return null;
        } finally {
            node.end(c);
        }
        return node;
    }


    @Override
    public void applyProgress(float progress) {
        if (points == null) return;
        for (AnimatedValue value : points) {
            if (value != null)
                value.setProgress(progress);
        }
    }

    @Override
    boolean drawDirect(Canvas canvas, RenderContext context, Paint paint) {
        // When the solver exists, every corner slot is filled.
        if (context != null && solver != null && context.isEnabled()) {

            solver.setCorners(
                    (PointF) points[0].getValue(),
                    (PointF) points[1].getValue(),
                    (PointF) points[2].getValue(),
                    (PointF) points[3].getValue()
            );

            solver.build();
            return context.drawVertices(canvas,
                    solver.getColumns(), solver.getRows(), solver.getVertices(),
                    paint
            );
        }
        // A disabled or missing context, or no solver, reports that nothing was drawn.
        return false;
    }
}
