/*
 * Stores a picture watermark as plain state for the video builder: its file path, how it is placed
 * and when it shows. Placement takes one of two forms, switched by gravityMode. setGravity turns
 * on gravity with the x/y offsets, and setShowRect turns it back to the show rect, which is read
 * under showMode. The class only stores values; it does not check the rect or relate the start
 * time to the end time.
 */
package com.alvaza.models;

import android.graphics.RectF;

/**
 * A picture (a .gif stays animated) laid over the video, placed either by gravity and offsets or
 * by a show rect, and shown from start to end time (seconds).
 */
public class Watermark {
    /**
     * The show rect's left and top share out the free space; its right and bottom, when above 0,
     * scale the picture.
     */
    public static final int MODE_DEFAULT = 0;
    /**
     * The show rect, in fractions of the video, is stretched to.
     */
    public static final int MODE_CUSTOM_RECT_NONE = 1;
    /**
     * The show rect, in fractions of the video, is filled keeping the picture's aspect ratio.
     */
    public static final int MODE_CUSTOM_RECT_EXPANDING = 2;

    private final String path;
    private int showMode = MODE_DEFAULT;
    /**
     * Null until setShowRect is called. It is held by reference, so a caller who changes the rect
     * later also changes the watermark's placement.
     */
    private RectF showRect;
    private boolean useLayoutRect;
    /**
     * Records which placement is in force; whichever of setGravity and setShowRect was called last
     * decides.
     */
    private boolean gravityMode;
    private int gravity;
    /**
     * The offsets go with gravity placement; the show rect form does not read them.
     */
    private int xAdj;
    private int yAdj;
    private float startTime;
    private float endTime;

    public Watermark(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public int getShowMode() {
        return showMode;
    }

    public RectF getShowRect() {
        return showRect;
    }

    /**
     * Places the watermark by the given rect; gravity placement ends.
     */
    public void setShowRect(RectF showRect) {
        // The rect is stored as given, not copied.
        this.showRect = showRect;
        this.gravityMode = false;
    }

    public boolean isUseLayoutRect() {
        return useLayoutRect;
    }

    public boolean isGravityMode() {
        return gravityMode;
    }

    public int getGravity() {
        return gravity;
    }

    /**
     * Places the watermark by an {@link android.view.Gravity} value and the offsets.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
        this.gravityMode = true;
    }

    public int getXAdj() {
        return xAdj;
    }

    public void setXAdj(int xAdj) {
        this.xAdj = xAdj;
    }

    public int getYAdj() {
        return yAdj;
    }

    public void setYAdj(int yAdj) {
        this.yAdj = yAdj;
    }

    public float getStartTime() {
        return startTime;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    /**
     * The end time; an end not after the start shows the watermark for the whole video.
     */
    public float getEndTime() {
        return endTime;
    }

    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }
}
