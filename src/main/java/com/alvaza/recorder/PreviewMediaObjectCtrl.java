/*
 * Creates and returns recorder media-object controls for the preview, using helpers from
 * EffectManagerBase. getMediaCtrl stores the enable flag in a field before calling
 * getOrCreateCtrl. If that call reaches createCtrl, newMediaCtrl passes the stored flag into the
 * new MediaObjectEx.
 */
package com.alvaza.recorder;

import com.alvaza.models.MediaObject;
import com.alvaza.recorder.api.RecorderMediaObjectCtrl;

import java.io.IOException;

public class PreviewMediaObjectCtrl extends EffectManagerBase {

    private boolean isEnabledFlag;
    PreviewMediaObjectCtrl(RecorderPreviewUtil util) {
        super(util);
    }

    @Override
    protected Object createCtrl(Object object) throws IOException {

        return newMediaCtrl((MediaObject) object);
    }

    /**
     * Returns whatever the base class's releaseAll returns.
     */
    boolean isEnabled() {
        return releaseAll();
    }

    /**
     * Returns the result of removing the control for this media object through removeCtrl.
     */
    boolean isMediaEnabled(MediaObject mediaObject) {
        return removeCtrl(mediaObject);
    }

    protected RecorderMediaObjectCtrl newMediaCtrl(MediaObject mediaObject)
            throws IOException {
        return new MediaObjectEx(previewUtil, mediaObject, isEnabledFlag);
    }

    RecorderMediaObjectCtrl getMediaCtrl(MediaObject mediaObject, boolean enableUse) {
        // This must be written before getOrCreateCtrl runs, because newMediaCtrl reads the field
        // when a control is built inside that call.
        isEnabledFlag = enableUse;
        return (RecorderMediaObjectCtrl) getOrCreateCtrl(mediaObject);

    }
}
