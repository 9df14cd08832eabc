/*
 * Holds a view that becomes a watermark picture, together with the file path that picture is
 * written to. It also keeps the same placement and timing values as Watermark: a show rect, or a
 * gravity with offsets, plus start and end times. The class only stores these values and hands
 * them back; it does no drawing itself.
 */
package com.alvaza.models;

import android.graphics.RectF;
import android.view.View;

/**
 * A watermark drawn from a view: the view is saved as a picture at the path when the video is
 * built, then placed like a {@link Watermark}.
 */
public class WatermarkBuilder {
    /**
     * The view whose drawn picture becomes the watermark, kept as given.
     */
    private final View view;
    private final String path;
    private RectF showRect;
    /**
     * Chooses gravity with offsets over the show rect, in the same way as in Watermark.
     */
    private boolean gravityMode;
    private int gravity;
    private int xAdj;
    private int yAdj;
    private float startTime;
    private float endTime;

    public WatermarkBuilder(View view, String path) {
        this.view = view;
        this.path = path;
    }

    public View getView() {
        return view;
    }

    public String getPath() {
        return path;
    }

    public RectF getShowRect() {
        return showRect;
    }

    public boolean isGravityMode() {
        return gravityMode;
    }

    public int getGravity() {
        return gravity;
    }

    public int getXAdj() {
        return xAdj;
    }

    public int getYAdj() {
        return yAdj;
    }

    public float getStartTime() {
        return startTime;
    }

    public float getEndTime() {
        return endTime;
    }
}
