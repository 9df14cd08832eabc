package com.alvaza.models.caption;

import com.alvaza.internal.editor.modal.TextEffect;

/**
 * Public wrapper over TextEffectBuilder. normal, outlines and diffConfig are inherited fields.
 */
public class EffectConfig extends TextEffect.TextEffectBuilder {
    public EffectConfig() {
        super();
    }

    public EffectConfig(int diffType) {
        super(diffType);
    }


    /**
     * 添加一个外描边配置
     */
    public void addColorConfig(EffectColorConfig config) {
        // Each call appends, so outline configs accumulate instead of replacing one another.
        outlines.add(config);
    }

    /**
     * Adds a stop to the inherited normal color config.
     */
    public void addNormalColor(int color, float pos) {
        normal.addColor(color, pos);
    }

    /**
     * @param radius 阴影半径
     * @param dx     X偏移
     * @param dy     Y偏移
     * @param config 阴影层次配置
     */
    public void addShadow(float radius, float dx, float dy, EffectConfig config) {
        addShadowLayer(radius, dx, dy, config);
    }

    /**
     * @param config 差分配置
     */
    public void setEffectDiffConfig(EffectDiffConfig config) {
        // Keeps the reference, so later changes to config are seen here. Replaces any earlier diff
        // config.
        this.diffConfig = config;
    }

    /**
     * 正向开启渐变
     */
    public void setNormalGradient(boolean gradient) {
        normal.setGradient(gradient);
    }

    /**
     * @param radius 阴影半径
     * @param dx     X偏移
     * @param dy     Y偏移
     */
    public void setShadow(float radius, float dx, float dy) {
        setShadowLayer(radius, dx, dy);
    }

    /**
     * @param radius 阴影半径
     * @param dx     X偏移
     * @param dy     Y偏移
     * @param config 阴影层次配置
     */
    public void setShadow(float radius, float dx, float dy, EffectConfig config) {
        setShadowLayer(radius, dx, dy, config);
    }

    @Override
    public EffectConfig setTextBackground(String background, float w, float h) {
        super.setTextBackground(background, w, h);
        return this;
    }

    @Override
    public String toString() {
        return "EffectConfig{" +
                "hash=" + hashCode() +
                ", normal=" + normal +
                ", outlines=" + outlines +
                ", diffConfig=" + diffConfig +
                '}';
    }
}
