/*
 * Warps the layer content through a twelve-point Bezier patch whose points are animated values.
 * The constructor turns the first twelve effect values into animated points and creates the mesh
 * only when all twelve are point values. applyProgress advances every point, and drawDirect feeds
 * the current points to the mesh, builds it and draws its vertex grid through the render context.
 * render records that drawing into a node created on first use, while a lone drawing stage in the
 * chain may call drawDirect directly on the target canvas.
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
import mesh.BezierMesh;

class BezierMeshEffect extends EffectChain.Stage {

    private RenderNode node;
    private BezierMesh bezier;
    private AnimatedValue[] points;

    BezierMeshEffect(EffectList.Effect parmas) {
        super(parmas, EffectChain.Stage.drawing);
        // Fewer than twelve values leaves points null, so applyProgress does nothing and
        // drawDirect returns false.
        if (parmas.getValues().size() >= 12) {

            points = new AnimatedValue[12];
            int count = 0;
            for (int i = 0; i < 12; i++) {
                // Slots that are not enum values stay null and are not counted.
                if (parmas.getValues().get(i) instanceof EffectList.EnumValueEffect) {
                    points[i] = ((PointValueSource)
                            ((EffectList.EnumValueEffect) parmas.getValues().get(i)).getValue()
                    ).createValue();
                    count++;
                }
            }

            // The mesh is created only when all twelve slots hold point values.
            if (count == 12) {
                bezier = new BezierMesh();
            }

        }
    }

    @Override
    RenderNode render(RenderContext context, boolean contentIsOriginal) {
        if (!context.isEnabled()) {
            return null;
        }

        if (node == null) {
            node = RenderNode.create("BezierMesh");
        }

        context.prepare(contentIsOriginal);
        Canvas c = node.start(context.getWidth(), context.getHeight());
        try {
            // A false result yields no node; the finally block still ends the recording.
            if (!drawDirect(c, context, null)) return null;
        } finally {
            node.end(c);
        }
        return node;
    }

    @Override
    public void applyProgress(float progress) {
        if (points == null) {
            return;
        }
        for (AnimatedValue value : points) {
            if (value != null) {
                value.setProgress(progress);
            }
        }
    }

    @Override
    boolean drawDirect(Canvas canvas, RenderContext context, Paint paint) {

        // A non-null mesh means all twelve points were filled, so none of the getValue calls below
        // is made on a null slot.
        if (context != null && bezier != null && context.isEnabled()) {

            bezier.setCorners(
                    (PointF) points[0].getValue(),
                    (PointF) points[3].getValue(),
                    (PointF) points[9].getValue(),
                    (PointF) points[6].getValue());

            bezier.setControlPoints(
                    (PointF) points[1].getValue(),
                    (PointF) points[11].getValue(),
                    (PointF) points[2].getValue(),
                    (PointF) points[4].getValue(),
                    (PointF) points[8].getValue(),
                    (PointF) points[10].getValue(),
                    (PointF) points[7].getValue(),
                    (PointF) points[5].getValue()
            );

            bezier.build();
            return context.drawVertices(canvas,
                    bezier.getColumns(), bezier.getRows(), bezier.getVertices(),
                    paint
            );
        }

        return false;
    }
}
