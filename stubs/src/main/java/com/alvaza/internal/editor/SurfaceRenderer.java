package com.alvaza.internal.editor;

import android.graphics.Bitmap;

import com.alvaza.internal.view.GL2ViewBase;

/**
 * Stand-in for the engine's GL preview renderer, which lives in the native library that does not
 * exist here. Loading it and detaching a surface from its previous owner have nothing to do; no
 * frame is ever drawn, so its listeners are kept and never called.
 */
public class SurfaceRenderer {
    private FrameShotListener frameShotListener;
    private RendererStateListener rendererListener;
    private EventListener eventListener;
    private FrameListener frameListener;
    private GL2ViewBase view;

    public SurfaceRenderer() {
    }

    /**
     * A renderer drawing on the recorder's GL view; its size is the view's.
     */
    public SurfaceRenderer(GL2ViewBase view) {
        this.view = view;
    }

    public GL2ViewBase getGLView() {
        return view;
    }

    public int getWidth() {
        return view != null ? view.getWidth() : 0;
    }

    public int getHeight() {
        return view != null ? view.getHeight() : 0;
    }

    /**
     * The colour the last frame was cleared with; no frame is drawn here, so 0 (transparent).
     */
    public int getClearColor() {
        return 0;
    }

    /**
     * Drawing settings the native renderer would use (alpha and depth modes, the fit of the
     * output aspect ratio, the largest preview side): nothing is drawn here, so they are dropped.
     */
    public void setAlphaMode(int mode) {
    }

    public void setDepthMode(int mode) {
    }

    public void setAspectFitMode(int mode) {
    }

    public void setAspectRatio(float aspect) {
    }

    public void setMaxPreviewSize(int size) {
    }

    public void setRendererListener(RendererStateListener listener) {
        rendererListener = listener;
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public void setFrameListener(FrameListener listener) {
        frameListener = listener;
    }

    public void destroy() {
    }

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

        default void onRendererReady(SurfaceRenderer renderer) {
        }

        /**
         * 1 while a frame shot is wanted, otherwise 0.
         */
        int getFrameShotRequest(SurfaceRenderer renderer);

        void onFrameDrawn(SurfaceRenderer renderer, long timeUs);

        void onSizeChanged(SurfaceRenderer renderer, int width, int height);

        /**
         * The surface is gone; GL objects made on it are released here.
         */
        default void onRendererReleased(SurfaceRenderer renderer) {
        }
    }

    /**
     * Events the renderer reports (type, id and a parameter).
     */
    public interface EventListener {
        void onInfoEvent(SurfaceRenderer renderer, int type, int eventId, Object param);
    }

    /**
     * Called for each camera frame with its texture; returns the texture to show (0 for the
     * renderer's own).
     */
    public interface FrameListener {
        long onDrawFrame(SurfaceRenderer renderer, int texture, int prevTexture, Object pass);
    }

    /**
     * A frame taken because a frame shot was wanted.
     */
    public interface FrameShotListener {
        void onFrameCaptured(SurfaceRenderer renderer, Bitmap bitmap);
    }
}
