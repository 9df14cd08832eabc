package com.alvaza.internal.editor;

/**
 * Stand-in for the engine's GL preview renderer, which lives in the native library that does not
 * exist here. Loading it and detaching a surface from its previous owner have nothing to do.
 */
public class SurfaceRenderer {
    public static void ensureLoaded() {
    }

    public void detach() {
    }
}
