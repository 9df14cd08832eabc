package com.alvaza.internal.view;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alvaza.internal.editor.SurfaceRenderer;

/**
 * A surface view with a GL thread of its own. The native renderer draws on the surface; this side
 * keeps the EGL settings it asked for and runs queued work on the GL thread in order (a plain
 * stand-in for the renderer's GL view).
 */
public class GL2ViewBase extends SurfaceView implements SurfaceHolder.Callback {
    private final HandlerThread glThread = new HandlerThread("GL2ViewBase");
    private final Handler glHandler;
    private int clientVersion = 2;
    private boolean translucent;
    private int depthSize;
    private int stencilSize;

    public GL2ViewBase(Context context) {
        super(context);
        glThread.start();
        glHandler = new Handler(glThread.getLooper());
        getHolder().addCallback(this);
    }

    public void setEGLContextClientVersion(int version) {
        clientVersion = version;
    }

    public void setupEGLConfig(boolean translucent, int depthSize, int stencilSize) {
        this.translucent = translucent;
        this.depthSize = depthSize;
        this.stencilSize = stencilSize;
    }

    /**
     * The native renderer that draws on this surface; it holds the view itself.
     */
    public void setRenderer(SurfaceRenderer renderer) {
    }

    /**
     * Runs the work on the GL thread, after the work queued before it.
     */
    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * The GL thread stays: the surface comes back when the screen returns.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Lets the work queued so far finish, then ends the GL thread.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        glThread.quitSafely();
    }
}
