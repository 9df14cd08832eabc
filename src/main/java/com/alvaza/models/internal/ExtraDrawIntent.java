/*
 * Intent that carries a frame to a receiver registered under the action built from a layer's
 * native id; the receiver stores its result in drawResult on the same object.
 */
package com.alvaza.models.internal;

import android.content.Intent;

import com.alvaza.internal.editor.modal.M;
import com.alvaza.models.ExtraDrawFrame;

public class ExtraDrawIntent extends Intent {

    public long timeMs;
    public long drawResult;
    private ExtraDrawFrame frame;

    public static String getActionName(M data) {
        return "extra_draw_" + data.getNativeId();
    }

    public ExtraDrawIntent bindFrame(M data, ExtraDrawFrame frame) {
        setAction(getActionName(data));
        this.frame = frame;
        return this;
    }

    public ExtraDrawFrame getFrame() {
        return frame;
    }
}
