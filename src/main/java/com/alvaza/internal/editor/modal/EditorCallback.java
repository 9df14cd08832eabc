/*
 * Callback that takes a width, a height and the editor to act on.
 */
package com.alvaza.internal.editor.modal;

import com.alvaza.internal.editor.EnhanceVideoEditor;

/**
 * @hide
 */
public interface EditorCallback {
    void apply(int width, int height, EnhanceVideoEditor editor);
}
