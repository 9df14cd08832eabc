/*
 * RecorderAEFragmentCtrlImpl starts this flag as true and guards it with the object's lock.
 */
package com.alvaza.recorder.api;

/**
 * What every control of a resource added to the recorder preview offers.
 */
public interface RecorderResourceCtrlBase {
    boolean isVisibility();

    void setVisibility(boolean visibility);
}
