package com.alvaza.graphics;

import android.graphics.Bitmap;

/**
 * Stand-in for the SDK's native render node, where custom-drawn media are recorded for the
 * engine. The engine does not exist here: start gives a canvas over a fresh bitmap of the asked
 * size, and end drops it.
 */
public class RenderNode {
    private Bitmap target;

    public static RenderNode createRootNode() {
        return new RenderNode();
    }

    public Canvas start(int width, int height) {
        target = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        return new Canvas(target);
    }

    public void end(Canvas canvas) {
        target = null;
    }

    public void destroy() {
        target = null;
    }
}
