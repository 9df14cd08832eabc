/*
 * Both getters read the one field, typed as T here and as Object for Pip; binding replaces any
 * earlier object.
 */
package com.alvaza.models.internal;

import com.alvaza.models.Pip;

/**
 * The base of the captions: the internal object a caption is drawn with once it is bound to an
 * editor. Binding null unbinds it.
 */
public abstract class CaptionBase<T> implements CaptionItem, Pip {
    /**
     * Marked transient, so Java serialization skips it and a restored caption starts unbound.
     */
    private transient T internalObject;

    public void bindInternalObject(T internalObject) {
        this.internalObject = internalObject;
    }

    public T getBindInternalObject() {
        return internalObject;
    }

    @Override
    public Object getBindObject() {
        return internalObject;
    }
}
