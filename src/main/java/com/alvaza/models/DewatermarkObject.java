package com.alvaza.models;

import android.graphics.RectF;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.internal.BindingHolder;

/**
 * Hides a region of the video (a watermark) from start to end time (seconds): by mosaic or blur of
 * the given strength, or by the renderer's watermark removal.
 */
public class DewatermarkObject implements Pip {
    public enum Type {
        mosaic,
        blur,
        watermark
    }

    private final Type type;
    private final RectF showRect;
    private final float value;
    private final float timelineStart;
    private final float timelineEnd;
    private Object bindObject;

    /**
     * @param showRect the region, in fractions of the picture
     * @param value    the mosaic or blur strength
     */
    public DewatermarkObject(Type type, RectF showRect, float value, float timelineStart,
                             float timelineEnd) {
        this.type = type;
        this.showRect = new RectF(showRect);
        this.value = value;
        this.timelineStart = timelineStart;
        this.timelineEnd = timelineEnd;
    }

    /**
     * The same region, kind and time, not bound to any layer.
     */
    public DewatermarkObject copy() {
        return new DewatermarkObject(type, showRect, value, timelineStart, timelineEnd);
    }

    public Type getType() {
        return type;
    }

    public RectF getShowRect() {
        return showRect;
    }

    public float getValue() {
        return value;
    }

    public float getTimelineStart() {
        return timelineStart;
    }

    public float getTimelineEnd() {
        return timelineEnd;
    }

    /**
     * Binds what the editor built for this object (an effect or a {@link BindingHolder}), or null
     * to unbind.
     */
    public void bindInternalObject(Object bindObject) {
        this.bindObject = bindObject;
    }

    @Override
    public Object getBindObject() {
        return bindObject;
    }

    @Override
    public VisualM getInsertAtImp() {
        if (bindObject instanceof BindingHolder) {
            return ((BindingHolder) bindObject).getVisual();
        }
        return bindObject instanceof VisualM ? (VisualM) bindObject : null;
    }

    /**
     * Releases what the object is bound to and unbinds it.
     */
    public void recycle() {
        if (bindObject instanceof BindingHolder) {
            ((BindingHolder) bindObject).release();
        } else if (bindObject instanceof VisualM) {
            ((VisualM) bindObject).release();
        }
        bindObject = null;
    }
}
