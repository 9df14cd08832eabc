/*
 * Pairs one SurfaceTexture with an enabled flag that starts false. getSurface and
 * getSurfaceTexture return the same instance, so a decoder and a camera given this source write to
 * one texture.
 */
package com.alvaza.internal.editor;

import android.graphics.SurfaceTexture;

/**
 * A layer input the native renderer hands out: frames written to its surface texture (by a
 * camera or a decoder) are drawn into the layer while it is enabled. A plain holder; the renderer
 * does the drawing.
 */
public class EditorSurfaceSource {
    private final SurfaceTexture surfaceTexture;
    /**
     * False until setEnabled(true); nothing in this class reacts when it changes.
     */
    private boolean enabled;

    public EditorSurfaceSource(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    /**
     * The texture to wrap in a {@link android.view.Surface} for a decoder.
     */
    public SurfaceTexture getSurface() {
        return surfaceTexture;
    }

    /**
     * The texture a camera writes to.
     */
    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
