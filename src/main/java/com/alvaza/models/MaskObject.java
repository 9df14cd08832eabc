package com.alvaza.models;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SizeF;

import com.alvaza.internal.editor.modal.VisualM;

import java.util.List;

/**
 * A mask over a media: a built-in shape by id, or a gray picture at a path, with its place, size
 * and edges, optionally changing at key frames.
 */
public class MaskObject {
    private int maskId;
    private String mediaPath;
    private RectF clipRectF;
    private boolean repeat;
    private boolean legacyMode;
    private boolean grayMedia;
    private List<KeyFrame> frameList;
    private final Shape shape = new Shape();

    public int getMaskId() {
        return maskId;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public RectF getClipRectF() {
        return clipRectF;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public boolean isLegacyMode() {
        return legacyMode;
    }

    /**
     * True while the mask is taken from the gray picture rather than a shape id.
     */
    public boolean isGrayMedia() {
        return grayMedia;
    }

    public void setGrayMedia(boolean grayMedia) {
        this.grayMedia = grayMedia;
    }

    public List<KeyFrame> getFrameList() {
        return frameList;
    }

    public float getAngle() {
        return shape.angle;
    }

    public PointF getCenter() {
        return shape.center;
    }

    public float getCornerRadius() {
        return shape.cornerRadius;
    }

    public float getDisf() {
        return shape.disf;
    }

    public float getFeather() {
        return shape.feather;
    }

    public boolean isInvert() {
        return shape.invert;
    }

    public SizeF getSize() {
        return shape.size;
    }

    /**
     * The mask shape as it stands, for the renderer.
     */
    public VisualM.FilterParams build() {
        VisualM.FilterParams params = shape.put(new VisualM.FilterParams(), null);
        params.index = maskId;
        return params;
    }

    /**
     * The shape values of a mask.
     */
    static class Shape {
        float angle;
        PointF center = new PointF(0.5f, 0.5f);
        float cornerRadius;
        float disf;
        float feather;
        boolean invert;
        SizeF size = new SizeF(0.5f, 0.5f);

        /**
         * Puts these values, going linearly to {@code next} when given.
         */
        VisualM.FilterParams put(VisualM.FilterParams params, Shape next) {
            Shape to = next != null ? next : this;
            return params.putFloat("angle", angle, to.angle)
                    .putPointF("center", center, to.center)
                    .putFloat("cornerRadius", cornerRadius, to.cornerRadius)
                    .putFloat("disf", disf, to.disf)
                    .putFloat("feather", feather, to.feather)
                    .putInt("invert", invert ? 1 : 0)
                    .putPointF("size", new PointF(size.getWidth(), size.getHeight()),
                            new PointF(to.size.getWidth(), to.size.getHeight()));
        }
    }

    /**
     * The mask shape at one moment (seconds from the media's start).
     */
    public static class KeyFrame {
        private final float atTime;
        private final Shape shape = new Shape();

        public KeyFrame(float atTime) {
            this.atTime = atTime;
        }

        public float getAtTime() {
            return atTime;
        }

        public KeyFrame setAngle(float angle) {
            shape.angle = angle;
            return this;
        }

        public KeyFrame setCenter(PointF center) {
            shape.center = new PointF(center.x, center.y);
            return this;
        }

        public KeyFrame setCornerRadius(float cornerRadius) {
            shape.cornerRadius = cornerRadius;
            return this;
        }

        public KeyFrame setDisf(float disf) {
            shape.disf = disf;
            return this;
        }

        public KeyFrame setFeather(float feather) {
            shape.feather = feather;
            return this;
        }

        public KeyFrame setInvert(boolean invert) {
            shape.invert = invert;
            return this;
        }

        public KeyFrame setSize(SizeF size) {
            shape.size = size;
            return this;
        }

        /**
         * The shape going linearly from this frame to {@code next}.
         */
        public VisualM.FilterParams build(KeyFrame next) {
            return shape.put(new VisualM.FilterParams(), next.shape);
        }
    }
}
