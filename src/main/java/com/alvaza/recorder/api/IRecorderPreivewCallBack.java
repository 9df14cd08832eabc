/*
 * Receives each preview frame as a byte array with its width and height.
 */
package com.alvaza.recorder.api;

public interface IRecorderPreivewCallBack {
    void onPreviewFrame(byte[] data, int width, int height);
}
