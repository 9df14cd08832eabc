/*
 * Receives a shot picture as a bitmap, or a failure code and message.
 */
package com.alvaza.recorder.api;

import android.graphics.Bitmap;

public interface ShotPictureCallBack {
    void onShotPicture(Bitmap bitmap);

    void onShotFailed(int code, String msg);
}
