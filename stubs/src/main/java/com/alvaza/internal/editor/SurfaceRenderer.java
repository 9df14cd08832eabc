package com.alvaza.internal.editor;

import android.graphics.Bitmap;

/**
 * Stand-in for the engine's GL preview renderer, which lives in the native library that does not
 * exist here. Loading it and detaching a surface from its previous owner have nothing to do; no
 * frame is ever drawn, so its listeners are kept and never called.
 */
public class SurfaceRenderer {
    private FrameShotListener frameShotListener;

    public static void ensureLoaded() {
    }

    public void detach() {
    }

    public void setFrameShotListener(FrameShotListener listener) {
        frameShotListener = listener;
    }

    /**
     * The state of the renderer behind a playback view.
     */
    public interface RendererStateListener {
        void onRendererCreated(SurfaceRenderer renderer);

        void onRendererReady(SurfaceRenderer renderer);

        /**
         * 1 while a frame shot is wanted, otherwise 0.
         */
        int getFrameShotRequest(SurfaceRenderer renderer);

        void onFrameDrawn(SurfaceRenderer renderer, long timeUs);

        void onSizeChanged(SurfaceRenderer renderer, int width, int height);
    }

    /**
     * A frame taken because a frame shot was wanted.
     */
    public interface FrameShotListener {
        void onFrameCaptured(SurfaceRenderer renderer, Bitmap bitmap);
    }
}
