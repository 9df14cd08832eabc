/*
 * Adds the preview size and orientation, and an end-of-frame call.
 */
package com.alvaza.recorder.api;

public interface IRecorderTextureCallBackEx extends IRecorderTextureCallBack {
    void onGetCameraPreviewSize(int width, int height, int orientation);

    void onDrawFrameEnd();
}
