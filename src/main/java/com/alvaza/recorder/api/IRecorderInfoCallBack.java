/*
 * Reports a general event as a what code, an extra value and an object.
 */
package com.alvaza.recorder.api;

public interface IRecorderInfoCallBack {
    void onInfo(int what, int extra, Object obj);
}
