/*
 * Receives the subscription ProductDetails list produced by a subscription-list query.
 */
package com.synerel.listener;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

/**
 * description:订阅查询回调
 */
public interface IQuerySubCallBack {
    void onSuccess(List<ProductDetails> skuDetailsList);
}
