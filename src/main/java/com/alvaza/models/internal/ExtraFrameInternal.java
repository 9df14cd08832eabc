/*
 * Both fields are final and package-private, so they are set once at construction and read by code
 * in this package.
 */
package com.alvaza.models.internal;

import com.alvaza.internal.editor.SurfaceRenderer;

/**
 * What an extra-draw frame carries for the renderer: the renderer that drew it, and the render
 * pass it belongs to (null for the main pass).
 */
public class ExtraFrameInternal {
    final SurfaceRenderer renderer;
    final Object pass;

    public ExtraFrameInternal(SurfaceRenderer renderer, Object pass) {
        this.renderer = renderer;
        this.pass = pass;
    }
}
