package com.alvaza.models;

import com.alvaza.internal.editor.modal.VisualM;

/**
 * An object laid over the video (picture in picture, effect, particle, doodle, caption ...) that
 * the editor binds to its own layers while a timeline is built.
 */
public interface Pip {
    /**
     * The layer other objects are inserted at, or null while the object is not built.
     */
    VisualM getInsertAtImp();

    /**
     * What the object is bound to in the editor, or null while it is not built.
     */
    Object getBindObject();
}
