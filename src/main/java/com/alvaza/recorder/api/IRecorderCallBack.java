/*
 * Each stage of a recording reports through its own method with a code and text; only
 * onGetRecordStatus reports position, frame rate and delay values instead.
 */
package com.alvaza.recorder.api;

/**
 * Recorder events, handed in by the caller of RecorderCore.prepare and delivered on the main
 * thread. A code of 0 or above is success; a negative code is the failure reason.
 */
public interface IRecorderCallBack {
    void onPrepared(int code, String info);

    void onCamera(int code, String info);

    void onRecordBegin(int code, String info);

    void onRecordEnd(int code, String info);

    void onRecordFailed(int code, String info);

    void onGetRecordStatus(int position, int recordFps, int delayed);

    void onPermissionFailed(int code, String info);
}
