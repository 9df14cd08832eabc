/*
 * Implemented by the playback view, which forwards each call to its editor when one is attached.
 */
package com.alvaza.internal.editor;

import com.alvaza.internal.editor.modal.M;

/** What timeline builders need from an editor: adding sources, muting and extra drawing. */
public interface MediaEditorApi {
    boolean addDataSource(M data);

    void setMuteFlag(boolean mute);

    void setExtraDrawListener(EnhanceVideoEditor.ExtraDrawListener listener);
}
