/*
 * Receives the billing client's response code from a check for subscription support.
 */
package com.synerel.listener;

/**
 * description:是否支持订阅回调
 */
public interface IGPlaySupport {
    void onClient(int responseCode);
}
