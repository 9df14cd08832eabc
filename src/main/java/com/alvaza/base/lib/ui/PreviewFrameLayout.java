/*
 * A FrameLayout that adds no behaviour and has only the XML constructor, so it is meant to be
 * inflated from a layout.
 */
package com.alvaza.base.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The layer above a playback view that holds the preview's overlay views.
 */
public class PreviewFrameLayout extends FrameLayout {
    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
