/*
 * Overloads onPrepared with a third argument, the SurfaceTexture, while the inherited two-argument
 * form remains.
 */
package com.alvaza.recorder.api;

import android.graphics.SurfaceTexture;

/**
 * A recorder callback that is also told the surface texture of an external camera source when
 * the recorder is prepared.
 */
public interface IRecorderExtSourceCallBack extends IRecorderCallBack {
    void onPrepared(int code, String info, SurfaceTexture surfaceTexture);
}
