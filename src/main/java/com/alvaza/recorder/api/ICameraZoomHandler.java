package com.alvaza.recorder.api;

import android.view.MotionEvent;

/**
 * ICameraZoomHandler
 * <p>
 * 相机缩放接口
 */
public interface ICameraZoomHandler {
    /**
     * 缩放的初始化值
     *
     * @param factor 缩放比例
     */
    void initializeZoom(float factor);

    /**
     * 捕获事件
     * @param event 事件
     * @return 是否处理了该事件
     */
    boolean onTouch(MotionEvent event);
}
