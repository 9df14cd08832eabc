/*
 * Collects a filter id, an optional main value and ordered named values, and build turns them into
 * a new FilterParams each time it is called. Subclasses can extend putValues, and copyFrom lets
 * one config take over another's state.
 */
package com.alvaza.models;

import com.alvaza.internal.editor.modal.VisualM;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A filter of the native renderer: its id and the values handed to it. The renderer draws it;
 * this side only holds the values and turns them into {@link VisualM.FilterParams}.
 */
public class BaseVisualFilterConfig {
    protected int id;
    /**
     * The filter's main value (its strength); NaN while unset.
     */
    protected float defaultValue = Float.NaN;
    /**
     * Further named values, Float or String, in the order they were set.
     */
    protected final Map<String, Object> values = new LinkedHashMap<>();

    public BaseVisualFilterConfig(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * The parameters for the renderer: the id, the main value when set and the named values.
     */
    public VisualM.FilterParams build() {
        VisualM.FilterParams params = new VisualM.FilterParams();
        params.index = id;
        // NaN marks the main value as unset, so it is left out instead of being sent as a number.
        // For example, a config that was never given a strength builds params holding only the id
        // and the named values.
        if (!Float.isNaN(defaultValue)) {
            params.putDefaultFloat(defaultValue);
        }
        putValues(params);
        return params;
    }

    protected void putValues(VisualM.FilterParams params) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            // Float values go in as floats. Anything else is sent as its String.valueOf text, so a
            // null value is sent as the text "null".
            if (entry.getValue() instanceof Float) {
                params.putFloat(entry.getKey(), (Float) entry.getValue());
            } else {
                params.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
    }

    /**
     * Takes the id and all values of another config.
     */
    protected void copyFrom(BaseVisualFilterConfig other) {
        id = other.id;
        defaultValue = other.defaultValue;
        // Clearing first stops keys that only this config had from surviving the copy, and putAll
        // keeps the other config's order.
        values.clear();
        values.putAll(other.values);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + ", value=" + defaultValue + ", " + values + "}";
    }
}
