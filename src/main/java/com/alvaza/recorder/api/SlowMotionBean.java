/*
 * Describes one slow-motion capture option, holding camera facing, frame rate and preview size, as
 * returned in lists by CameraUtils.getSlowMotionList and read through plain getters.
 */
package com.alvaza.recorder.api;

import android.util.Size;

public class SlowMotionBean {
    boolean isFront;
    int fps;
    Size previewSize;

    public SlowMotionBean(boolean isFront, int fps, Size previewSize) {
        this.isFront = isFront;
        this.fps = fps;
        this.previewSize = previewSize;
    }

    /**
     * Overloads rather than overrides Object.equals, so it runs only when the argument's static
     * type is SlowMotionBean; collections compare through Object.equals and hashCode instead.
     * Sizes are compared by width and height, and a null bean throws NullPointerException.
     */
    public boolean equals(SlowMotionBean bean) {
        return this.isFront == bean.isFront &&
                this.previewSize.getWidth() == bean.previewSize.getWidth() &&
                this.previewSize.getHeight() == bean.previewSize.getHeight() &&
                this.fps == bean.fps;
    }

    public int getFps() {
        return fps;
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public boolean isFront() {
        return isFront;
    }

    @Override
    public String toString() {
        return "SlowMotionBean{" +
                "isFront=" + isFront +
                ", fps=" + fps +
                ", previewSize=" + previewSize +
                '}';
    }
}
