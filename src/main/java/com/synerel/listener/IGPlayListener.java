package com.synerel.listener;

import com.android.billingclient.api.BillingResult;

/**
 * description:gplay连接状态回调
 */
public interface IGPlayListener {

    /**
     * 连接完成
     * @param billingResult GMS服务结果
     */
    void onBillingSetupFinished(BillingResult billingResult);


    /**
     * 中断连接
     */
    void onBillingServiceDisconnected();
}
