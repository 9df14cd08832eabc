/*
 * Adds one event: the code and file path of a screen shot.
 */
package com.alvaza.recorder.api;

/**
 * A recorder callback that also receives the result of a screen shot taken while recording.
 */
public interface IRecorderCallBackShot extends IRecorderCallBack {
    void onScreenShot(int code, String path);
}
