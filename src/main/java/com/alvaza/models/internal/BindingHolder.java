/*
 * Wraps a region layer with the span and effect it should get. The constructor only stores values;
 * apply sets the timeline, installs the filter and then publishes the layer, so getVisual stays
 * null until apply has run. release frees the layer and drops it, so getVisual is null again
 * afterwards.
 */
package com.alvaza.models.internal;

import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.DewatermarkObject;

import java.util.Collections;

/**
 * A mosaic or blur over a region: the layer drawing the region and the time it is shown
 * (milliseconds). Once applied, the layer carries the effect and is what the editor shows.
 */
public class BindingHolder {
    private final SEO model;
    private final int startMs;
    private final int endMs;
    private final DewatermarkObject.Type type;
    /**
     * Strength of the effect, passed to the filter as its value.
     */
    private final float value;
    private VisualM visual;

    public BindingHolder(SEO model, int startMs, int endMs, DewatermarkObject.Type type,
                         float value) {
        this.model = model;
        this.startMs = startMs;
        this.endMs = endMs;
        this.type = type;
        this.value = value;
    }

    /**
     * Places the layer at its time and puts the effect of the given kind and strength on it.
     */
    public void apply() {
        model.setTimeline(startMs, endMs);
        // The effect kind travels as its enum constant's name under the key type, so renaming a
        // constant changes what the filter receives.
        VisualM.FilterParams params = new VisualM.FilterParams(value).putString("type", type.name());
        // The list holds only this effect's parameters.
        model.setFilters(Collections.singletonList(params));
        visual = model;
    }

    /**
     * The layer to show, null until applied.
     */
    public VisualM getVisual() {
        return visual;
    }

    public M getModel() {
        return model;
    }

    public void release() {
        model.release();
        visual = null;
    }
}
