package com.alvaza.recorder.modal;

import com.alvaza.models.internal.FragmentInfoImpl;
import com.alvaza.models.internal.MediaNode;
import com.alvaza.recorder.api.RecorderAEFragmentCtrl;

/**
 * An AE template drawn over the camera preview by AeFragmentFrame. started and elapsed belong to
 * the frame: whether the template has been drawn yet, and the preview time it started at.
 */
class RecorderAEFragmentCtrlImpl extends MediaNode implements RecorderAEFragmentCtrl {
    boolean started;
    double elapsed;
    private Parameters parameters = new Parameters();
    private boolean visible = true;

    RecorderAEFragmentCtrlImpl(FragmentInfoImpl info) {
        super(info);
    }

    void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    @Override
    public float getStartTime() {
        return parameters.getStartTime();
    }

    /**
     * The length set in the parameters, or the template's own length when no end is set.
     */
    @Override
    public float getDuration() {
        float end = parameters.getEndTime();
        return end > parameters.getStartTime() ? end - parameters.getStartTime() : info.getDuration();
    }

    boolean isLooping() {
        return parameters.isLooping();
    }

    /**
     * The template's frames come from the renderer (see MediaNode.draw), so there is no position
     * of its own to move.
     */
    void seekTo(float time) {
    }

    @Override
    public synchronized boolean isVisibility() {
        return visible;
    }

    @Override
    public synchronized void setVisibility(boolean visibility) {
        visible = visibility;
    }
}
