/*
 * One-method callback interface; implementers react in onStatusUpdated.
 */
package com.alvaza.listener;

public interface MeasureLabelCallback {
    /**
     * 状态更新完毕
     */
    void onStatusUpdated();
}
