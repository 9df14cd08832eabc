package com.alvaza.doodle;

import com.alvaza.internal.editor.modal.DoodleObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.Pip;

/**
 * A drawing laid over the video. The strokes are drawn by the native renderer; this side only
 * keeps the renderer's layer and the size of the preview the strokes were drawn in (a plain
 * stand-in for the renderer's doodle support).
 */
public class Doodle implements Pip {
    private DoodleObject doodleObject;
    private float previewWidth;
    private float previewHeight;

    /**
     * The renderer's layer of this doodle, made on first use.
     */
    public DoodleObject getDoodleObject() {
        if (doodleObject == null) {
            doodleObject = new DoodleObject();
        }
        return doodleObject;
    }

    public void setPreviewSize(float width, float height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void setPreviewSize(int width, int height) {
        setPreviewSize((float) width, (float) height);
    }

    /**
     * Hands the settings to the renderer again after they changed.
     */
    public void refreshConfig(boolean forExport) {
        refresh(false, true);
    }

    /**
     * Hands the layer's settings to the renderer again so it draws the doodle anew.
     */
    public void refresh(boolean enterAnim, boolean notify) {
        if (doodleObject != null) {
            doodleObject.syncAll();
        }
    }

    /**
     * Releases the layer; the next use makes a new one.
     */
    public void recycle() {
        if (doodleObject != null) {
            doodleObject.release();
            doodleObject = null;
        }
    }

    /**
     * A doodle with the same preview size and a copy of the layer.
     */
    public Doodle copy() {
        Doodle copy = new Doodle();
        copy.previewWidth = previewWidth;
        copy.previewHeight = previewHeight;
        if (doodleObject != null) {
            copy.doodleObject = new DoodleObject(doodleObject);
        }
        return copy;
    }

    @Override
    public VisualM getInsertAtImp() {
        return doodleObject;
    }

    @Override
    public Object getBindObject() {
        return doodleObject;
    }
}
