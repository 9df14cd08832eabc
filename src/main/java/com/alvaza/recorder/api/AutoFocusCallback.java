package com.alvaza.recorder.api;

/**
 * 自动聚焦
 */
public interface AutoFocusCallback {
    /**
     * 返回自动聚焦是否成功
     * @param success true 成功;否则失败
     */
    void onFocus(boolean success);
}
