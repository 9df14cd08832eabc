/*
 * Holds one object for an effect generator between builds; it returns whatever was last set, and
 * null until something is set.
 */
package com.alvaza.models;

/**
 * Keeps the data an effect generator made for an effect (for example the random values of a
 * spotlight), so that rebuilding the effect gives the same result.
 */
public class EffectResourceStore {
    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
