/*
 * Describes one region of the picture to hide over a time span and turns it into what the renderer
 * draws. Mosaic and blur regions go through apply, which builds a CaptionLiteObject layer placed
 * over the region for that span. Watermark regions go through createEffect instead, which yields
 * an AnimationEffects carrying the strength and kind over the same rect and span. Whatever the
 * editor builds from either path is then attached with bindInternalObject, read back through
 * getInsertAtImp and released by recycle.
 */
package com.alvaza.models;

import android.graphics.RectF;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.internal.BindingHolder;
import com.alvaza.utils.MiscUtils;

/**
 * Hides a region of the video (a watermark) from start to end time (seconds): by mosaic or blur of
 * the given strength, or by the renderer's watermark removal.
 */
public class DewatermarkObject implements Pip {
    /**
     * The constant names are sent to the renderer as the filter's "type" string in createEffect,
     * so renaming a constant changes what the renderer receives.
     */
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
    /**
     * Set by the editor to an effect, a BindingHolder or a VisualM; getInsertAtImp and recycle
     * test its class to decide what to do with it.
     */
    private Object bindObject;
    private CaptionLiteObject liteObject;

    /**
     * @param showRect the region, in fractions of the picture
     * @param value    the mosaic or blur strength
     */
    public DewatermarkObject(Type type, RectF showRect, float value, float timelineStart,
                             float timelineEnd) {
        this.type = type;
        // The rect is copied, so later changes to the caller's RectF don't move the region;
        // getShowRect still hands out this inner instance, so edits made through it do.
        this.showRect = new RectF(showRect);
        this.value = value;
        this.timelineStart = timelineStart;
        this.timelineEnd = timelineEnd;
    }

    /**
     * The same region, kind and time, not bound to any layer.
     */
    public DewatermarkObject copy() {
        // Neither the layer nor the binding is carried over, so the copy must be applied and bound
        // again before it draws anything.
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
     * The layer of a mosaic or blur region, null until {@link #apply(boolean)}.
     */
    public CaptionLiteObject getLiteObject() {
        return liteObject;
    }

    /**
     * Makes the layer of a mosaic or blur region: a plain picture over the region for the time
     * it is shown, which the effect is then put on.
     *
     * @param rebuild makes the layer again even when there is one
     */
    public void apply(boolean rebuild) throws InvalidArgumentException {
        if (type == Type.watermark) {
            throw new InvalidArgumentException("A watermark region has no layer of its own.");
        }
        // Without rebuild, a second call keeps the existing layer, so the layer is not remade on
        // every pass; with rebuild the old one is simply replaced.
        if (liteObject == null || rebuild) {
            // A one-by-one picture of four bytes; the region rect and the time range set next, not
            // the picture's size, decide where it shows and for how long.
            liteObject = new CaptionLiteObject(new byte[]{0, 0, 0, 0}, 1, 1);
            liteObject.setShowRectangle(showRect);
            liteObject.setTimelineRange(timelineStart, timelineEnd);
        }
    }

    /**
     * The renderer's watermark removal over the region for the time it is shown.
     */
    public AnimationEffects createEffect() {
        AnimationEffects effect = new AnimationEffects(0,
                new VisualM.FilterParams(value).putString("type", type.name()),
                MiscUtils.s2ms(timelineStart), MiscUtils.s2ms(timelineEnd));
        effect.setCropRectsF(showRect, showRect);
        return effect;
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
        // A BindingHolder wraps the visual, so it is unwrapped first; a null binding, or anything
        // that is neither kind, yields null.
        if (bindObject instanceof BindingHolder) {
            return ((BindingHolder) bindObject).getVisual();
        }
        return bindObject instanceof VisualM ? (VisualM) bindObject : null;
    }

    /**
     * Releases what the object is bound to and unbinds it.
     */
    public void recycle() {
        // Releases according to the bound object's kind; other kinds are dropped without a release
        // call. Clearing the field afterward keeps a second call from releasing the same object
        // twice.
        if (bindObject instanceof BindingHolder) {
            ((BindingHolder) bindObject).release();
        } else if (bindObject instanceof VisualM) {
            ((VisualM) bindObject).release();
        }
        bindObject = null;
    }
}
