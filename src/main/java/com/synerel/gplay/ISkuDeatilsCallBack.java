/*
 * Receives the result of a lookup for one product: either its ProductDetails, or a code and
 * message when it fails.
 */
package com.synerel.gplay;

import com.android.billingclient.api.ProductDetails;

/**
 * description: gplay sku单品查询回调
 */
public interface ISkuDeatilsCallBack {

    void onSkuDetails(ProductDetails skuDetails);

    void onFailed(int code, String msg);
}
