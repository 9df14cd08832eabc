/*
 * Exposes the editor's text-effect color stop, a color with an optional position.
 */
package com.alvaza.models.caption;

import com.alvaza.internal.editor.modal.TextEffect;

public class EffectColor extends TextEffect.ColorStop {
    public EffectColor(int color) {
        super(color);
    }

    public EffectColor(int color, float pos) {
        super(color, pos);
    }
}
