/*
 * Wraps the Canvas that a CustomDrawObject draws on; subclasses can reach the field directly.
 */
package com.alvaza.models;

import com.alvaza.graphics.Canvas;

/**
 * What a {@link CustomDrawObject} draws on.
 */
public class CanvasObject {
    protected Canvas canvas;

    public CanvasObject(Canvas canvas) {
        this.canvas = canvas;
    }

    public Canvas getCanvas() {
        return canvas;
    }
}
