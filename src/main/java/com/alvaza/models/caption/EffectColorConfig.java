/*
 * Adapts the editor's text-effect color config with setters that forward to the parent.
 * addColor(EffectColor) appends straight to the inherited colors list. addColor(int, float)
 * delegates and returns the parent's config, so calls can be chained.
 */
package com.alvaza.models.caption;

import com.alvaza.internal.editor.modal.TextEffect;

public class EffectColorConfig extends TextEffect.ColorConfig {
    public EffectColorConfig() {
        super();
    }

    public void gradient(boolean gradient) {
        setGradient(gradient);
    }

    public void setOutline(float outline) {
        super.setOutlineWidth(outline);
    }

    public void setColorAngle(float angleFactor) {
        super.setColorAngleFactor(angleFactor);
    }

    public void addColor(EffectColor colorStop) {
        colors.add(colorStop);
    }

    public void setColorAngle(float angleFactor, float centerX, float centerY) {
        super.setColorAngleFactor(angleFactor, centerX, centerY);
    }

    @Override
    public TextEffect.ColorConfig addColor(int color, float pos) {
        return super.addColor(color, pos);
}
}
