package com.alvaza.internal.editor;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.alvaza.internal.view.GL2ViewBase;

/**
 * Stand-in for the engine's GL preview renderer, which lives in the native library that does not
 * exist here. Loading it and detaching a surface from its previous owner have nothing to do; no
 * frame is ever drawn, so its listeners are kept and never called, and the drawing settings
 * (alpha, depth, preview size, aspect and fit) have no one to read them.
 */
public class SurfaceRenderer {
    private final GL2ViewBase view;
    private FrameShotListener frameShotListener;
    private RendererStateListener rendererStateListener;
    private EventListener eventListener;
    private FrameListener frameListener;

    /**
     * @param view the GL view the renderer draws into
     */
    public SurfaceRenderer(GL2ViewBase view) {
        this.view = view;
    }

    public static void ensureLoaded() {
    }

    public void detach() {
    }

    public void destroy() {
    }

    public GL2ViewBase getGLView() {
        return view;
    }

    public int getWidth() {
        return view.getWidth();
    }

    public int getHeight() {
        return view.getHeight();
    }

    /**
     * Nothing is drawn, so the surface keeps the black it is cleared to.
     */
    public int getClearColor() {
        return Color.BLACK;
    }

    public void setAlphaMode(int mode) {
    }

    public void setDepthMode(int mode) {
    }

    public void setMaxPreviewSize(int size) {
    }

    public void setAspectRatio(float aspectRatio) {
    }

    public void setAspectFitMode(int mode) {
    }

    public void setFrameShotListener(FrameShotListener listener) {
        frameShotListener = listener;
    }

    public void setRendererStateListener(RendererStateListener listener) {
        rendererStateListener = listener;
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public void setFrameListener(FrameListener listener) {
        frameListener = listener;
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
         * The surface is going away while its GL context still exists.
         */
        default void onSurfaceReleased(SurfaceRenderer renderer) {
        }
    }

    /**
     * A frame taken because a frame shot was wanted.
     */
    public interface FrameShotListener {
        void onFrameCaptured(SurfaceRenderer renderer, Bitmap bitmap);
    }

    /**
     * Events the renderer reports about what it draws.
     */
    public interface EventListener {
        void onInfoEvent(SurfaceRenderer renderer, int type, int eventId, Object param);
    }

    /**
     * Lets the owner draw over each frame: returns the texture to show, 0 for the renderer's own.
     */
    public interface FrameListener {
        long onDrawFrame(SurfaceRenderer renderer, int texture, int prevTexture, Object pass);
    }
}
