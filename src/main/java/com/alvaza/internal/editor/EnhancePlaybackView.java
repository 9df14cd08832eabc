package com.alvaza.internal.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The editor's playback surface. A player build renders to the view named by getViewId, the
 * last one created; 0 while none exists.
 */
public class EnhancePlaybackView extends SurfaceView {
    private static int viewId;

    public EnhancePlaybackView(Context context, AttributeSet attrs, boolean transparent) {
        super(context, attrs);
        viewId = System.identityHashCode(this);
    }

    public static int getViewId() {
        return viewId;
    }
}
