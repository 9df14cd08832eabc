/*
 * Wraps a MediaObject so it can be placed over the video as an overlay. It answers both Pip
 * methods straight from the wrapped media's layer and binding.
 */
package com.alvaza.models;

import com.alvaza.internal.editor.modal.VisualM;

/**
 * A picture laid over the video as picture in picture. It is shown through the media it wraps.
 */
public class PEImageObject implements Pip {
    /**
     * Never reassigned, so the overlay always follows the state of this one media.
     */
    private final MediaObject internal;

    public PEImageObject(MediaObject internal) {
        this.internal = internal;
    }

    public MediaObject getInternal() {
        return internal;
    }

    @Override
    public VisualM getInsertAtImp() {
        return internal.getInsertAtImp();
    }

    @Override
    public Object getBindObject() {
        return internal.getBindObject();
    }
}
