/*
 * Builds an ordered list of effect stages from an effect list and composites them into a target
 * canvas. The constructor maps each effect's type and subtype to a stage class, then sorts the
 * stages so drawing stages run before layer stages. update pushes one progress value into every
 * stage. draw either lets a single drawing stage paint straight onto the canvas, or chains the
 * stages, wrapping each rendered node in a NodeLayer context that the next stage reads as its
 * input, and finally draws the last node onto the canvas.
 */
package app.effect;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

import render.RenderContext;
import effect.EffectList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 特效链。
 */
public class EffectChain {

    private final List stages = new ArrayList();

    public EffectChain(EffectList list) {
        if (list.getItems() == null) {
            return;
        }

        for (EffectList.Effect effect : (List<EffectList.Effect>) list.getItems()) {
            // Type 5 is split by subtype: 6 gives corner pin, 15 Bezier mesh, 7 radial blur, and
            // 81 named Keylight gives Keylight. Subtype 5 named mosaic becomes a mosaic, and other
            // subtype 4 or 5 effects become motion blur unless named Twirl. Other subtypes and
            // types are skipped.
            switch (effect.getType()) {
                case 5:
                    if (effect.getSubType() == 6) {
                        stages.add(new CornerPinEffect(effect));
                    } else if (effect.getSubType() == 15) {
                        stages.add(new BezierMeshEffect(effect));
                    } else if (effect.getSubType() != 5 && effect.getSubType() != 4) {
                        if (effect.getSubType() == 7) {
                            stages.add(new RadialBlurEffect(effect));
                        } else if (effect.getSubType() == 81 && effect.containsName("Keylight")) {
                            stages.add(new KeylightFilter(effect));
                        }
                    } else if (effect.getSubType() == 5 && effect.containsName("mosaic")) {
                        stages.add(new MosaicEffect(effect));
                    } else if (!effect.containsName("ADBE Twirl")) {
                        // Twirl is skipped; the other blur kinds use motion blur
                        stages.add(new MotionBlurEffect(effect));
                    }
                    break;

                case 20:
                    stages.add(new ColorMatrixEffect(effect));
                    break;

                case 29:
                    stages.add(new GaussianBlurEffect(effect));
                    break;
            }
        }

        // Collections.sort is stable, so stages of equal order keep their list order.
        Collections.sort(stages, new Comparator<Stage>() {
            @Override
            public int compare(Stage o1, Stage o2) {
                return Float.compare(o1.order, o2.order);
            }
        });
    }

    public void update(float progress) {
        for (Stage stage : (List<Stage>) stages) {
            stage.applyProgress(progress);
        }
    }

    public boolean draw(Canvas canvas, RenderContext c, Paint paint) {

        if (stages.size() < 1) {
            return false;
        }

        // A lone drawing stage skips node recording and draws with the caller's paint.
        if (stages.size() == 1 && ((Stage) stages.get(0)).order == EffectChain.Stage.drawing) {
            return ((Stage) stages.get(0)).drawDirect(canvas, c, paint);
        }

        // STAGE_LAYER
        RenderContext current = c;
        for (int i = 0; i < stages.size(); i++) {
            boolean last = i == stages.size() - 1; // Only the last stage draws onto the target canvas

            // If an earlier stage returns null, current is kept, so the next stage reads the same
            // input.
            RenderNode node = ((Stage) stages.get(i)).render(current, false);

            // Release surface
            if (last || node != null) {
                current.release();
            }
            // Only the last stage draws onto the target. Each earlier context is released once its
            // stage has rendered a node, which destroys a NodeLayer's intermediate node.
            if (last) {
                if (node != null) {
                    // The node's own layer paint, such as a blur filter, is kept and only takes
                    // the caller's alpha; without one, the caller's paint is used as is.
                    Paint p = node.getLayerPaint();
                    if (p != null) {
                        if (paint != null) {
                            p.setAlpha(paint.getAlpha());
                            node.setLayerPaint(p);
                        }
                    } else {
                        node.setLayerPaint(paint);
                    }
                    canvas.drawNode(node);
                    return true;
                } else {
                    return false;
                }
            } else {
                if (node != null) {
                    current = new NodeLayer(c, node);
                }
            }
        }

        return false;

    }

    private static class NodeLayer extends RenderContext {

        private RenderNode contentNode = RenderNode.create("MiddleContent");
        private RenderNode childNode;

        public NodeLayer(RenderContext parent, RenderNode renderNode) {
            super(parent);
            childNode = renderNode;
            // Marked disabled, and drawVertices below always reports false, so mesh stages render
            // nothing from this context.
            enabled = false;

        }

        @Override
        public void release() {
            contentNode.destroy();
        }

        @Override
        public boolean drawVertices(Canvas canvas, int columns, int rows, float[] verts, Paint paint) {
            return false;
        }

        @Override
        public boolean draw(Canvas canvas, Paint paint) {
            // Copies the previous stage's node into contentNode, then draws that onto the target
            // with the given paint, such as a stage's blur paint.
            if (childNode != null) {
                Canvas c = contentNode.start(getWidth(), getHeight());
                try {
                    c.drawNode(childNode);
                } finally {
                    contentNode.end(c);
                }

                canvas.drawNode(contentNode, paint);

                return true;
            }

            return false;
        }
    }

    abstract static class Stage {
        /**
         * Drawing (0) sorts ahead of layer (1).
         */
        public static final int layer = 1;
        public static final int drawing = 0;
        final int order;
        EffectList.Effect params;

        Stage(EffectList.Effect parmas, int order) {
            this.params = parmas;
            this.order = order;
        }

        abstract RenderNode render(RenderContext context, boolean contentIsOriginal);

        /**
         * The layer stages do not override this, so for them it reports nothing drawn.
         */
        boolean drawDirect(Canvas canvas, RenderContext context, Paint paint) {
            return false;
        }

        abstract public void applyProgress(float progress);
    }

}
