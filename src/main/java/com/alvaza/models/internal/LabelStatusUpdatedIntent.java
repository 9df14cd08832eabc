/*
 * A label with native id 42 gets the action label_status_42, so a receiver can register for that
 * label alone.
 */
package com.alvaza.models.internal;

import com.alvaza.internal.editor.modal.M;

/**
 * The broadcast sent when a text label's status changes, one action per label.
 */
public final class LabelStatusUpdatedIntent {
    private LabelStatusUpdatedIntent() {
    }

    public static String getAction(M label) {
        return "label_status_" + label.getNativeId();
    }
}
