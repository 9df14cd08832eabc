package com.alvaza.internal.editor;

/**
 * Where a built video timeline is shown or rendered: the playback view of a preview, or an editor
 * doing an export or a snapshot.
 */
public interface EditorView {
}
