package com.alvaza.internal.editor.modal;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import garroro.ByteWriter;

/**
 * 文字设置接口
 *
 * @hide
 */
public interface TextEffect {

    TextEffect setColor2(int color2);

    TextEffect setColorFactor(int color, float factor);

    /**
     * Set the shadow effect parameters
     */
    TextEffect setShadow(int color, float blurRadius, float dx, float dy);

    TextEffect clear();

    /**
     * @param scale Glow zoom blur
     */
    TextEffect setBlurColor(float scale, int color);

    TextEffect setBlur(float radius);

    TextEffect apply(TextEffectBuilder effect);

    /**
     * Set text style
     *
     * @param path      font path
     * @param bold      bold
     * @param italic    italic
     * @param underline underline
     */
    TextEffect setFontStyle(String path, boolean bold, boolean italic, boolean underline);

    float getSize();

    /*
     * remove the effects
     */
    TextEffect reset();

    /**
     * @return an TextInfo's instance
     */
    TextInfo getTextInfo();

    /**
     * The builder's own EffectBaseConfig colors describe the text itself. Shadows hold
     * ShadowConfig entries in the order added, and a null background means no background image.
     */
    abstract class TextEffectBuilder extends EffectBaseConfig {
        protected final List shadows = new ArrayList();

        protected BackgroundConfig background;

        /**
         * Add shadow effect layer
         *
         * @param blurRadius Blur radius
         * @param distance   distance
         * @param angle      angle
         */
        public TextEffectBuilder addShadowLayer(float blurRadius, float distance, float angle) {
            // A null effect means the shadow gets no separate color configuration.
            return addShadowLayer(blurRadius, distance, angle, null);
        }

        /**
         * Set shadow effect layer, replacing the existing layers
         *
         * @param blurRadius Blur radius
         * @param distance   distance
         * @param angle      angle
         */
        public TextEffectBuilder setShadowLayer(float blurRadius, float distance, float angle) {
            return setShadowLayer(blurRadius, distance, angle, null);
        }

        /**
         * Add shadow effect layer, Support for the use of separate color configuration
         *
         * @param blurRadius Blur radius
         * @param distance   distance
         * @param angle      angle
         * @param effect     The shadowed portion uses the color configuration
         */
        public TextEffectBuilder addShadowLayer(float blurRadius, float distance, float angle, EffectBaseConfig effect) {
            // Appends to the list, so repeated calls stack shadow layers.
            ShadowConfig config = new ShadowConfig(blurRadius, distance, angle, effect);
            shadows.add(config);
            return this;
        }

        /**
         * Set shadow effect layer, replacing the existing layers, Support for the use of separate color configuration
         *
         * @param blurRadius Blur radius
         * @param distance   distance
         * @param angle      angle
         * @param effect     The shadowed portion uses the color configuration
         */
        public TextEffectBuilder setShadowLayer(float blurRadius, float distance, float angle, EffectBaseConfig effect) {
            // Clearing first leaves exactly one layer afterwards.
            shadows.clear();
            ShadowConfig config = new ShadowConfig(blurRadius, distance, angle, effect);
            shadows.add(config);
            return this;
        }

        /**
         * Set the background image of the text
         *
         * @param path  image path
         * @param scale Scaling
         * @param alpha transparency
         */
        public TextEffectBuilder setTextBackground(String path, float scale, float alpha) {
            // Width and height scale default to 1.
            return setTextBackground(path, scale, alpha, 1, 1);
        }

        public TextEffectBuilder setTextBackground(String path, float scale, float alpha, float scaleW, float scaleH) {
            // Created on first use and reused, so later calls overwrite the same object's fields.
            if (background == null) background = new BackgroundConfig();
            background.bgImagePath = path;
            background.scale = scale;
            background.alpha = alpha;
            background.scaleVector.x = scaleW;
            background.scaleVector.y = scaleH;
            return this;
        }

        /**
         * Remove the background image
         */
        public TextEffectBuilder disableBackground() {
            // After this, the next setTextBackground starts from a fresh config with scale, alpha
            // and the vector set to 1 before they are overwritten.
            this.background = null;
            return this;
        }

        /**
         * Removes the shadow layer
         */
        public TextEffectBuilder disableShadow() {
            this.shadows.clear();
            return this;
        }

        public TextEffectBuilder() {
        }

        /**
         * The int becomes a single normal color stop with factor 0, through EffectBaseConfig(int).
         */
        public TextEffectBuilder(int background) {
            super(background);
        }
    }

    class PointFEx implements Serializable {

        public float x;
        public float y;

        public final void setXY(float x, float y) {
            this.x = x;
            this.y = y;
        }

        /**
         * Copies the values rather than the reference, so the source must be non-null.
         */
        public final void copyFrom(PointFEx scaleVector) {
            this.x = scaleVector.x;
            this.y = scaleVector.y;
        }

        public PointFEx(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public String toString() {
            return "PointFEx{" + "x=" + x + ", y=" + y + '}';
        }
    }

    /* 背景参数*/
    class BackgroundConfig implements Serializable {
        public String bgImagePath;
        public float scale = 1;
        public float alpha = 1;

        /**
         * Final so the object is never replaced; only its x and y change.
         */
        public final PointFEx scaleVector = new PointFEx(1, 1);

        /**
         * Field order is path, scale, alpha, x, y, and any reader must match it.
         */
        public void write(ByteWriter byteWr) {
            byteWr.writeString(bgImagePath);
            byteWr.writeFloat(scale);
            byteWr.writeFloat(alpha);
            byteWr.writeFloat(scaleVector.x);
            byteWr.writeFloat(scaleVector.y);
        }


        @Override
        public String toString() {
            return "EffectBgConfig{" + "bgImagePath='" + bgImagePath + '\'' + ", scale=" + scale + ", alpha=" + alpha + ", scaleVector=" + scaleVector + '}';
        }
    }

    /*Shadow Configuration */
    class ShadowConfig implements Serializable {
        protected final float distance;
        protected final float angle;
        protected final float blurRadius;

        /* 单独颜色配置 默认参照显示 不添加 */
        protected EffectBaseConfig standAlone;

        public ShadowConfig(float blurRadius, float distance, float angle, EffectBaseConfig standAlone) {
            super();
            this.blurRadius = blurRadius;
            this.distance = distance;
            this.angle = angle;
            // A null config leaves standAlone null. Otherwise a deep copy is kept, so the caller's
            // later edits do not reach this shadow.
            if (standAlone != null) {
                this.standAlone = new EffectBaseConfig(standAlone);
            }
        }

        @Override
        public String toString() {
            return "EffectShadowConfig{" + "distance=" + distance + ", angle=" + angle + ", blurRadius=" + blurRadius + ", standAlone=" + standAlone + '}';
        }
    }

    class DiffConfig implements Serializable {

        public static final int FLAG_REPEAT_LETTER = 0; // repeat letter
        public static final int FLAG_ALL_LETTER = 1;// all letter
        final public String imagePath;
        public final PointFEx scaleVector = new PointFEx(1, 1);
        public float alpha = 1;

        /* flagsAndLevel is union flag and level
         * eg, flagsAndLevel = flags << 8 | level
         */
        protected int flagsAndLevel;


        /**
         * The scale values are copied into this instance's own vector, not shared.
         */
        protected DiffConfig(final DiffConfig copy) {
            this.imagePath = copy.imagePath;
            this.alpha = copy.alpha;
            this.flagsAndLevel = copy.flagsAndLevel;
            scaleVector.copyFrom(copy.scaleVector);
        }

        /**
         * diffuse the background image, level = 1
         *
         * @param imagePath background image path
         * @param scaleX    x scale
         */
        public DiffConfig(String imagePath, float scaleX) {
            this(imagePath, scaleX, 1);
        }

        /**
         * diffuse the background image, y scale = 1, alpha = 1, flags FLAG_ALL_LETTER
         *
         * @param imagePath background image path
         * @param scaleX    x scale
         * @param level     level
         */
        public DiffConfig(String imagePath, float scaleX, int level) {
            this(imagePath, scaleX, 1, level, 1);
        }

        /**
         * @param imagePath  path
         * @param scaleX     x scale
         * @param scaleY     y scale
         * @param level      level
         * @param alpha      alpha
         */
        public DiffConfig(String imagePath, float scaleX, float scaleY, int level, float alpha) {
            this.imagePath = imagePath;
            this.alpha = alpha;
            // setLevel and setFlags each preserve the other's bits, so their order here does not
            // matter.
            setLevel(level);
            setFlags(FLAG_ALL_LETTER);
            scaleVector.setXY(scaleX, scaleY);
        }

        public int getFlags() {
            // Flags sit above the low byte. Flags 1 with level 3 packs to 0x103, which is 259.
            return flagsAndLevel >> 8;
        }

        public int getLevel() {
            return flagsAndLevel & 0x00ff;
        }

        public DiffConfig setFlags(int flags) {
            flagsAndLevel = (flags << 8) | (flagsAndLevel & 0x00ff);
            return this;
        }

        public DiffConfig setLevel(int level) {
            // The level is masked to 8 bits, so 300 is stored as 44 and -1 as 255.
            flagsAndLevel = (level & 0x00ff) | (getFlags() << 8);
            return this;
        }

        @Override
        public String toString() {
            return "EffectDiffConfig{" + "imagePath='" + imagePath + '\'' + ", scaleVector=" + scaleVector + ", alpha=" + alpha + ", flagsAndLevel=" + flagsAndLevel + '}';
        }
    }

    /* Single color with its gradient factor */
    class ColorStop implements Serializable {

        public final int color;
        public final float factor;

        /**
         * The factor defaults to 0.
         */
        public ColorStop(int color) {
            this.color = color;
            this.factor = 0;
        }

        public ColorStop(int color, float factor) {
            this.color = color;
            this.factor = factor;
        }

        private ColorStop(final ColorStop colorStop) {
            this.color = colorStop.color;
            this.factor = colorStop.factor;
        }

        @Override
        public String toString() {
            return "EffectColor{" + "color=" + color + ", factor=" + factor + '}';
        }
    }

    class ColorConfig implements Serializable {
        public final List<ColorStop> colors = new ArrayList<>();
        public boolean gradient = true;
        /**
         * Always holds exactly three Floats: offset scale, center x and center y. copyFrom casts
         * each entry to Float.
         */
        protected final Vector colorAngleFactor = new Vector(3);

        /**
         * outline thickness
         */
        public float outlineWidth = 0.2f;

        public ColorConfig setColorAngleFactor(float offsetScale) {
            // The center defaults to the middle, 0.5 by 0.5.
            return this.setColorAngleFactor(offsetScale, 0.5f, 0.5f);
        }

        /**
         * @param offsetScale Gradient Scale
         * @param centerX     x center
         * @param centerY     y center
         */
        public ColorConfig setColorAngleFactor(float offsetScale, float centerX, float centerY) {
            // Clearing first keeps the vector at exactly three entries.
            colorAngleFactor.clear();
            colorAngleFactor.add(offsetScale);
            colorAngleFactor.add(centerX);
            colorAngleFactor.add(centerY);
            return this;
        }

        public ColorConfig() {
            setColorAngleFactor(0f);
        }


        protected ColorConfig copyFrom(final ColorConfig colorConfig) {
            // Each stop is rebuilt, so the two configs share no list. Returning this lets
            // EffectBaseConfig add the copy in one expression.
            this.colors.clear();
            for (ColorStop cs : colorConfig.colors) {
                this.colors.add(new ColorStop(cs));
            }
            this.gradient = colorConfig.gradient;
            setColorAngleFactor((Float) colorConfig.colorAngleFactor.get(0), (Float) colorConfig.colorAngleFactor.get(1), (Float) colorConfig.colorAngleFactor.get(2));
            this.outlineWidth = colorConfig.outlineWidth;
            return this;
        }

        /**
         * add color config
         */
        public ColorConfig addColor(int color, float factor) {
            colors.add(new ColorStop(color, factor));
            return this;
        }

        /**
         * set single color config
         */
        public ColorConfig setColor(int color) {
            // Replaces every stop with one stop at factor 0.
            colors.clear();
            addColor(color, 0);
            return this;
        }

        public ColorConfig setGradient(boolean gradient) {
            this.gradient = gradient;
            return this;
        }

        public ColorConfig setOutlineWidth(float outlineWidth) {
            this.outlineWidth = outlineWidth;
            return this;
        }

        @Override
        public String toString() {
            return "EffectColorConfig{" + "colors=" + colors + ", gradient=" + gradient + ", colorAngleFactor=" + colorAngleFactor + ", outlineWidth=" + outlineWidth + '}';
        }
    }

    class EffectBaseConfig implements Serializable {
        public final ColorConfig normal = new ColorConfig();
        public final List<ColorConfig> outlines = new ArrayList<>();
        public DiffConfig diffConfig;

        /**
         * Leaves the normal colors with no stops.
         */
        public EffectBaseConfig() {
            super();
        }

        public EffectBaseConfig(int color) {
            normal.colors.add(new ColorStop(color, 0));
        }

        /**
         * Deep copy: normal, every outline and the diff config are duplicated, so the copy shares
         * no mutable state with its source.
         */
        private EffectBaseConfig(final EffectBaseConfig copy) {
            super();
            this.normal.copyFrom(copy.normal);
            outlines.clear();
            for (ColorConfig outline : copy.outlines)
                outlines.add((new ColorConfig()).copyFrom(outline));
            // A null diff config stays null in the copy.
            if (copy.diffConfig != null)
                this.diffConfig = new DiffConfig(copy.diffConfig);
        }

        @Override
        public String toString() {
            return "EffectBaseConfig{" + "normal=" + normal + ", outlines=" + outlines + ", diffConfig=" + diffConfig + '}';
        }
    }

    interface TextInfo {
        int getWidth();

        int getHeight();

        int getLineCount();

        Charset getCharset();
    }
}
