package com.alvaza.models;

import android.graphics.PointF;

import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter for media or the whole video: a built-in filter by id (0 is none), a lookup-table
 * picture, or one of the special filters nested here.
 */
public class VisualFilterConfig extends BaseVisualFilterConfig {
    /**
     * Id of a filter given by a lookup-table picture.
     */
    public static final int FILTER_ID_LOOKUP = -2;

    private float featherX = Float.NaN;
    private List<VisualFilterConfigKeyFrame> keyFrames;

    public VisualFilterConfig(int id) {
        super(id);
    }

    /**
     * The first value is the filter's strength; the others are handed on as value1, value2 ...
     */
    public VisualFilterConfig(int id, float... params) {
        super(id);
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                if (i == 0) {
                    defaultValue = params[0];
                } else {
                    values.put("value" + i, params[i]);
                }
            }
        }
    }

    /**
     * A lookup-table filter read from the picture at the given path.
     */
    public VisualFilterConfig(String lookupPath) {
        super(FILTER_ID_LOOKUP);
        values.put("lookup", lookupPath);
    }

    /**
     * A config of the same kind with the same values.
     */
    public VisualFilterConfig copy() {
        VisualFilterConfig copy = newInstance();
        copy.copyFrom(this);
        copy.featherX = featherX;
        copy.keyFrames = keyFrames == null ? null : new ArrayList<>(keyFrames);
        return copy;
    }

    protected VisualFilterConfig newInstance() {
        return new VisualFilterConfig(id);
    }

    /**
     * Takes the values of a config of the same kind.
     */
    protected void copyValue(VisualFilterConfig other) {
        copyFrom(other);
        featherX = other.featherX;
    }

    /**
     * A config does something unless it is filter 0 with no values.
     */
    public boolean isValid() {
        return id != 0 || !Float.isNaN(defaultValue) || !values.isEmpty();
    }

    public void setDefaultValue(float value) {
        defaultValue = value;
    }

    /**
     * The edge feather of the filter; NaN when it has none of its own.
     */
    public float getFeatherX() {
        return featherX;
    }

    /**
     * Changes of this filter over time, or null when it stays the same.
     */
    public List<VisualFilterConfigKeyFrame> getKeyFrames() {
        return keyFrames;
    }

    /**
     * Video stabilisation. The detecting pass writes the measured shake to the transform file;
     * the grade (2 or 3) crops 1% or 4% off each side of the stabilised picture.
     */
    public static class AntiShake extends VisualFilterConfig {
        private final boolean detect;
        private final String transformPath;
        private int grade;

        public AntiShake(boolean detect, String transformPath) {
            super(0);
            this.detect = detect;
            this.transformPath = transformPath;
        }

        public int getGrade() {
            return grade;
        }

        @Override
        public VisualM.FilterParams build() {
            return super.build().putString("trf", transformPath).putInt("detect", detect ? 1 : 0)
                    .putInt("grade", grade);
        }

        @Override
        public AntiShake copy() {
            AntiShake copy = new AntiShake(detect, transformPath);
            copy.copyValue(this);
            copy.grade = grade;
            return copy;
        }
    }

    /**
     * Lens and colour correction.
     */
    public static class Correction extends VisualFilterConfig {
        public Correction() {
            super(0);
        }

        @Override
        protected VisualFilterConfig newInstance() {
            return new Correction();
        }
    }

    /**
     * Keys out one colour of the picture.
     */
    public static class ChromaKey extends VisualFilterConfig {
        public ChromaKey() {
            super(0);
        }

        @Override
        protected VisualFilterConfig newInstance() {
            return new ChromaKey();
        }
    }

    /**
     * Shows a panorama picture as a flat view.
     */
    public static class Panorama extends VisualFilterConfig {
        public Panorama() {
            super(0);
        }

        @Override
        protected VisualFilterConfig newInstance() {
            return new Panorama();
        }
    }

    /**
     * A blur around a centre, optionally changing at key frames.
     */
    public static class BlurConfig extends VisualFilterConfig {
        private final int blurType;
        private PointF centerPointF = new PointF(0.5f, 0.5f);
        private float intensity;
        private float innerRadius;
        private List<BlurKeyframe> frameList;

        public BlurConfig(int blurType) {
            super(0);
            this.blurType = blurType;
        }

        public int getBlurType() {
            return blurType;
        }

        public PointF getCenterPointF() {
            return centerPointF;
        }

        public float getIntensity() {
            return intensity;
        }

        public float getInnerRadius() {
            return innerRadius;
        }

        public List<BlurKeyframe> getFrameList() {
            return frameList;
        }

        @Override
        public VisualM.FilterParams build() {
            return BlurKeyframe.put(super.build(), blurType, centerPointF, null, intensity,
                    intensity, innerRadius, innerRadius);
        }

        @Override
        public BlurConfig copy() {
            BlurConfig copy = new BlurConfig(blurType);
            copy.copyValue(this);
            copy.centerPointF = new PointF(centerPointF.x, centerPointF.y);
            copy.intensity = intensity;
            copy.innerRadius = innerRadius;
            copy.frameList = frameList == null ? null : new ArrayList<>(frameList);
            return copy;
        }
    }

    /**
     * Face shape adjustment of the camera picture.
     */
    public static class FaceAdjustment extends VisualFilterConfig {
        public FaceAdjustment() {
            super(0);
        }

        @Override
        protected VisualFilterConfig newInstance() {
            return new FaceAdjustment();
        }

        @Override
        public FaceAdjustment copy() {
            return (FaceAdjustment) super.copy();
        }

        public void copyValue(FaceAdjustment other) {
            super.copyValue(other);
        }
    }

    /**
     * Further face adjustments of the camera picture.
     */
    public static class FaceAdjustmentExtra extends VisualFilterConfig {
        public FaceAdjustmentExtra() {
            super(0);
        }

        @Override
        protected VisualFilterConfig newInstance() {
            return new FaceAdjustmentExtra();
        }

        @Override
        public FaceAdjustmentExtra copy() {
            return (FaceAdjustmentExtra) super.copy();
        }

        public void copyValue(FaceAdjustmentExtra other) {
            super.copyValue(other);
        }
    }

    /**
     * Skin smoothing of the camera picture.
     */
    public static class SkinBeauty extends VisualFilterConfig {
        public SkinBeauty() {
            super(0);
        }

        @Override
        protected VisualFilterConfig newInstance() {
            return new SkinBeauty();
        }

        @Override
        public SkinBeauty copy() {
            return (SkinBeauty) super.copy();
        }

        public void copyValue(SkinBeauty other) {
            super.copyValue(other);
        }
    }
}
