/*
 * Groups several EffectInfo into one Pip. It holds its own list of the given effects and the list
 * of clips built for them, and it uses the first clip's layer as the insertion point.
 */
package com.alvaza.models;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.internal.EffectClip;

import java.util.ArrayList;
import java.util.List;

/**
 * Several effects applied together as one picture-in-picture object.
 */
public class EffectMultiple implements Pip {
    /**
     * The effects are copied into this list at construction, so later changes to the caller's list
     * don't reach it; a null argument leaves the list empty.
     */
    private final List<EffectInfo> list = new ArrayList<>();
    private List bindObject;

    public EffectMultiple(List<EffectInfo> effects) {
        if (effects != null) {
            list.addAll(effects);
        }
    }

    public List<EffectInfo> getList() {
        return list;
    }

    public boolean hasData() {
        return !list.isEmpty();
    }

    /**
     * Binds the clips the editor built, one per effect in list order.
     */
    public void bindInternalObject(List clips) {
        this.bindObject = clips;
    }

    @Override
    public Object getBindObject() {
        return bindObject;
    }

    /**
     * The layer of the first built effect.
     */
    @Override
    public VisualM getInsertAtImp() {
        // A null list, an empty list, or a first element that is not an EffectClip all give null.
        if (bindObject != null && !bindObject.isEmpty() && bindObject.get(0) instanceof EffectClip) {
            return ((EffectClip) bindObject.get(0)).getInsertAtImp();
        }
        return null;
    }
}
