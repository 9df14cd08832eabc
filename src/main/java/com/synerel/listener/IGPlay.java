/*
 * Contract for the store billing layer used by the app. It covers the connection lifecycle,
 * product lookups, purchase launches, and queries of current purchases and subscription history.
 * Results come back through the callback interfaces in this package, and recycle ends use of an
 * instance. GPlayHandler implements it by delegating to SkuBilling.
 */
package com.synerel.listener;

import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.synerel.gplay.Callback;
import com.synerel.gplay.ISkuDeatilsCallBack;
import com.synerel.model.IOrderInfo;

/**
 * description:gplay接口
 */
public interface IGPlay {

    /**
     * Failure code for a product-details query, declared on the interface so callers can compare
     * against it.
     */
    int QUERY_SKUDETAILS_FAILED_CODE = -201;

    /**
     * 初始化连接gplay
     */
    void init(IGPlayListener listener);

    /**
     * 查询是否支持订阅功能
     * @param listener
     */
    void isFeatureSupported(IGPlaySupport listener);


    /**
     * 通过sku查询指定sku的商品信息
     * @param id sku
     * @param callBack
     */
    void queryInAppList(String id,ISkuDeatilsCallBack callBack);

    /**
     * 通过current skuDetals来购买指定商品
     * @param info
     * @param callBack
     */
    void orderInAppById(IOrderInfo info,IOrderCallBack callBack);

    /**
     * 查询订阅列表项
     * @param callBack
     */
    void querySubList(IQuerySubCallBack callBack);

    /**
     * 查询当前sku的清单列表(消耗类型)
     * @param callback
     */
    void queryPurchasesInApp(Callback callback);

    /**
     * 查询当前订阅的清单列表（订阅类型）
     * @param callback
     */
    void queryPurchasesSubs(Callback callback);

    /**
     * 查询subs的对应历史记录
     *
     * @param purchaseHistoryResponseListener
     */
    boolean queryPurchaseHistoryAsyncSubs(PurchaseHistoryResponseListener purchaseHistoryResponseListener);

    /**
     * 回收
     */
    void recycle();
}
