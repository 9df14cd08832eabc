/*
 * Wraps the Google Play Billing client so one object connects, looks up products, starts purchases
 * and confirms them. startConnection must be called first: it builds the single BillingClient
 * whose purchase listener handles every purchase update, and every other call does nothing through
 * a null client. queryList and queryByIdInApp deliver ProductDetails, which orderSub hands to
 * launchBillingFlow while storing the IOrderCallBack. The purchase listener and the
 * acknowledgement listener later report outcomes to that stored callback. The shared isRecycled
 * flag, set once by recycle, makes every asynchronous callback return early without notifying
 * anyone.
 */
package com.synerel.gplay

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.synerel.listener.IGPlayListener
import com.synerel.listener.IGPlaySupport
import com.synerel.listener.IOrderCallBack
import com.synerel.listener.IQuerySubCallBack
import com.synerel.utils.LogUtil

class SkuBilling(context: Context) {
    private val TAG = SkuBilling::class.java.simpleName
    /**
     * Product IDs treated as subscriptions, filled in init with PID_MOUTH and PID_YEAR and read
     * only by getSkuType.
     */
    private val subsSKUS = ArrayList<String>();
    private var context: Context
    /**
     * Set by orderSub and read by the purchase listener and the acknowledgement listener. It stays
     * in place for later purchase updates until another orderSub replaces it, and before the first
     * orderSub, outcomes are only logged.
     */
    var mIOrderCallBack: IOrderCallBack? = null;
    private var billingClient: BillingClient? = null

    /**
     * Recorded by orderSub; nothing in this class reads it back.
     */
    var mBuyProductDetails: ProductDetails? = null

    /**
     * One-way flag: no method resets it, so once recycle runs, listeners are no longer told of
     * results, though the client itself is not ended.
     */
    private var isRecycled = false;

    fun recycle() {
        this.isRecycled = true;
    }

    init {
        this.context = context;
        subsSKUS.add(PID_MOUTH)
        subsSKUS.add(PID_YEAR)
    }

    /**
     * Only the two IDs in subsSKUS count as subscriptions, so PID_YEAR gives SUBS while
     * VIP_FOREVER or any unknown ID gives INAPP.
     */
    fun getSkuType(sku: String): String {
        if (subsSKUS.contains(sku)) {
            return BillingClient.ProductType.SUBS;
        } else {
            return BillingClient.ProductType.INAPP
        }
    }

    /**
     * 启动连接
     */
     fun startConnection(igPlayListener: IGPlayListener) {
        // The purchase listener set here receives every purchase update for this client, including
        // the outcome of flows launched by orderSub.
        billingClient = BillingClient
            .newBuilder(context)
            .setListener { billingResult, purchasesList ->
                val responseCode = billingResult.responseCode;
                LogUtil.e(
                    TAG,
                    "startConnection:  " + responseCode + " 结果：" + billingResult + " > 订单列表" + purchasesList
                );

                if (isRecycled) {
                    return@setListener;
                }
                // An OK code with a null list fails this test and falls through to the final else
                // branch, which reports onFailed with the OK code.
                if (responseCode == BillingClient.BillingResponseCode.OK && purchasesList != null) {
                    LogUtil.e(TAG, "onPurchasesUpdated:下单并支付成功")
                    if (purchasesList.size > 0) {
                        for (mPurchase in purchasesList) {
                            LogUtil.e(TAG, "startConnection: 订单详情:" + mPurchase);
                            when (mPurchase.purchaseState) {
                                Purchase.PurchaseState.PURCHASED -> { // 处理购买成功
                                    // Success is not reported here; it is reported to
                                    // mIOrderCallBack only when the acknowledgement completes. An
                                    // already acknowledged purchase therefore produces no
                                    // onSuccess from this path.
                                    if (!mPurchase.isAcknowledged) {
                                        val purchaseToken = mPurchase.purchaseToken
                                        acknowledgePurchase(purchaseToken)
                                    }
                                }

                                // Pending purchases are only logged, and any other state matches
                                // no branch, since this when has no else.
                                Purchase.PurchaseState.PENDING -> { // 处理待定状态
                                    // 用户已开始该过程, 但购买交易仍有待完成
                                    Log.e(
                                        TAG,
                                        "startConnection: 待处理的订单:" + mPurchase.originalJson
                                    )
                                }
                            }
                        }
                    } else {
                        // An OK result with an empty list is only logged and no callback is told.
                        Log.e(TAG, "startConnection:订单列表null")
                    }
                } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    Log.e(TAG, "startConnection:用户主动取消")
                    // 取消支付
                    mIOrderCallBack?.onFailed(
                        responseCode,
                        billingResult.debugMessage
                    )
                } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    Log.e(TAG, "startConnection: 订阅失败："+billingResult.debugMessage);
                    mIOrderCallBack?.onFailed(
                        responseCode,
                        billingResult.debugMessage
                    )
                } else {
                    Log.e(
                        TAG,
                        "startConnection:未知状态:" + billingResult.responseCode + " msg:" + billingResult.debugMessage
                    )

                    mIOrderCallBack?.onFailed(
                        responseCode,
                        billingResult.debugMessage
                    )
                }
            }
            .enablePendingPurchases()
            .build()

        // Connection is asynchronous: this method returns before setup finishes, and the result
        // reaches igPlayListener later unless recycle has run.
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                Log.e(TAG, "onBillingServiceDisconnected: " + this);
                if (isRecycled) {
                    return;
                }
                if (igPlayListener != null) {
                    igPlayListener.onBillingServiceDisconnected()
                }
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Log.e(
                    TAG,
                    "onBillingSetupFinished: 初始化:" + billingResult.responseCode + " >" + billingResult.debugMessage
                );
                if (isRecycled) {
                    return;
                }
                if (igPlayListener != null) {
                    igPlayListener.onBillingSetupFinished(billingResult);
                }
            }
        })
    }


    /**
     * 反馈用户购买结果
     */
    private fun acknowledgePurchase(purchaseToken: String) {
        // With no client, the token is dropped silently and no callback hears about it.
        if (billingClient == null) {
            return;
        }
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()

        Log.e(TAG, "acknowledgePurchase:" + acknowledgePurchaseParams)
        // The listener keeps the token so that a successful acknowledgement can pass it to
        // onSuccess.
        billingClient?.acknowledgePurchase(
            acknowledgePurchaseParams,
            MyAcknowledgePurchaseResponseListener(purchaseToken)
        )
    }


    /**
     * 查看是否支持功能
     */
     fun isFeatureSupported(igPlayListener: IGPlaySupport) {
        val result = billingClient?.isFeatureSupported("fff");
        Log.e(TAG, "isFeatureSupported: " + result?.responseCode + " msg:" + result?.debugMessage);
        if (isRecycled) {
            return;
        }
        // When billingClient is null, result is null and igPlayListener is never called.
        if (result?.responseCode != null) {
            igPlayListener.onClient(
                result.responseCode
            );
        }
    }


    /**
     * 查询信息
     */
    fun queryList(callBack: IQuerySubCallBack) {

        // Both subscription IDs are requested in one query, so a single callback delivers both.
        val skuDetail1 = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(PID_MOUTH)
            .setProductType(BillingClient.ProductType.SUBS)
            .build();

        val skuDetail2 = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(PID_YEAR)
            .setProductType(BillingClient.ProductType.SUBS)
            .build();

        val list = java.util.ArrayList<QueryProductDetailsParams.Product>();
        list.add(skuDetail1);
        list.add(skuDetail2)

        billingClient?.queryProductDetailsAsync(
            QueryProductDetailsParams.newBuilder().setProductList(
                list
            ).build()
        ) { billingResult, skuDetailsList ->
            LogUtil.i(
                TAG,
                "queryList:   code:" + billingResult.responseCode + " >" + billingResult.debugMessage
            )
            if (isRecycled) {
                return@queryProductDetailsAsync;
            }
            // Failure is reported through onSuccess(null), so callers must treat a null argument
            // as failure; for example, an OK code with an empty list also yields onSuccess(null).
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList.size > 0) {

                for (details in skuDetailsList) {
                    LogUtil.e(TAG, "queryList: ${details}")
                }

                callBack.onSuccess(skuDetailsList);
            } else {
                Log.e(
                    TAG,
                    "queryList: 查询订阅列表失败：" + billingResult.responseCode + " msg:" + billingResult.debugMessage
                );
                callBack.onSuccess(null);
            }
        }

    }


    fun orderSub(
        activity: Activity,
        productDetails: ProductDetails,
        callBack: IOrderCallBack
    ) {
        mBuyProductDetails = productDetails;
        LogUtil.i(TAG, "orderSub: " + productDetails)

        // The offer token comes from the first subscription offer only. For an in-app product,
        // subscriptionOfferDetails is null, so the params are built without a token.
        val offerToken = productDetails.subscriptionOfferDetails?.get(0)?.offerToken
        val productDetailsParamsList = offerToken?.let {
            listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .setOfferToken(it)
                    .build()
            );
        } ?: run {
            listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build()
            );
        }

        val billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(
            productDetailsParamsList
        )
            .setIsOfferPersonalized(true)
            .build()

        // This result only tells whether the flow launched; the purchase outcome arrives later at
        // the purchase listener built in startConnection.
        val result = billingClient?.launchBillingFlow(activity, billingFlowParams)
        Log.e(TAG, "orderSub: " + result)
        // A launch that fails or has no client is only logged and never reaches callBack.
        mIOrderCallBack = callBack;
        val status =
            if (result != null && result.responseCode == BillingClient.BillingResponseCode.OK) "下单请求成功" else "下单请求失败"
        Log.e(TAG, "orderSub: $status")
    }


    /**
     * 查询商品信息
     */
    fun queryByIdInApp(skuId: String, callback: ISkuDeatilsCallBack) {
        LogUtil.i(TAG, "querySkuById:" + skuId)
        // Uses the same rule as getSkuType: only the two subscription IDs are queried as SUBS.
        var skuType = BillingClient.ProductType.INAPP;

        if (TextUtils.equals(skuId, PID_MOUTH) || TextUtils.equals(
                skuId,
                PID_YEAR
            )
        ) {
            skuType = BillingClient.ProductType.SUBS;
        }
        val params = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(skuId)
            .setProductType(skuType)
            .build();

        val list = ArrayList<QueryProductDetailsParams.Product>();
        list.add(params);
        billingClient?.queryProductDetailsAsync(
            QueryProductDetailsParams.newBuilder().setProductList(
                list
            ).build()
        ) { billingResult, skuDetailsList ->
            LogUtil.i(TAG, "queryByIdInApp: ${billingResult.responseCode} >${billingResult.debugMessage}")
            if (isRecycled) {
                return@queryProductDetailsAsync;
            }
            Log.e(
                TAG, "queryByIdInApp: skuId：" + skuId + " skuType:" + skuType + "  商品详情List："
                        + skuDetailsList
            );
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList.size > 0) {
                // Only one product was requested, so just the first entry is used.
                val skuDetails = skuDetailsList[0];
                Log.e(
                    TAG, "queryByIdInApp: skuDetails.sku:" + skuDetails.productId +
                            "  商品详情：" + skuDetails
                );
                callback.onSkuDetails(skuDetails)
            } else {
                Log.e(TAG, "queryByIdInApp: 商品详情失败：" + billingResult.responseCode + " msg:" + billingResult.debugMessage);
                // Failure is reported with the fixed code -201 rather than the billing response
                // code, together with the debug message.
                callback.onFailed(-201, billingResult.debugMessage);
            }
        }
    }

    /**
     * Both wrappers share queryPurchases and differ only in the product type they pass.
     */
    fun queryPurchasesInApp(callback: Callback) {
        queryPurchases(BillingClient.ProductType.INAPP, callback);
    }

    fun queryPurchasesSubs(callback: Callback) {
        queryPurchases(BillingClient.ProductType.SUBS, callback);
    }


    /**
     * 查询订单列表
     */
    private fun queryPurchases(productType: String, callback: Callback) {
        if (billingClient == null) {
            callback.onList(null);
        }
        Log.e(TAG, "queryPurchases 查询商品列表: " + productType);
        // On OK, each purchased but unacknowledged entry is acknowledged, and the full list,
        // pending entries included, goes to callback. Acknowledgement outcomes go to
        // mIOrderCallBack, not to callback, and a non-OK result gives onList(null).
        billingClient?.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(productType).build()
        ) { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                for (purchase in purchases) {
                    val purchaseState = purchase.purchaseState;
                    LogUtil.i(TAG, "queryPurchases: " + "已订阅?：" + purchaseState + " >" + purchase)
                    if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                        // 1、已确认的采购请求不应确认。
                        if (!purchase.isAcknowledged) {
                            val purchaseToken = purchase.purchaseToken
                            acknowledgePurchase(purchaseToken)
                        }
                    } else {
                        Log.e(TAG, "未支付的订单:" + purchase.originalJson);
                    }
                }
                callback.onList(purchases)
            } else {
                // 处理异常
                callback.onList(null);
            }
        }


    }


    /**
     * Returns true whether or not a client exists; with a null client, listener is never called.
     */
    fun queryPurchaseHistoryAsyncSubs(listener: PurchaseHistoryResponseListener): Boolean {
        //查询购买历史
        billingClient?.queryPurchaseHistoryAsync(
            QueryPurchaseHistoryParams.newBuilder().setProductType(
                BillingClient.ProductType.SUBS
            ).build(),
            listener
        )
        return true;
    }

    /**
     * Inner class so that it reads the outer isRecycled and mIOrderCallBack at the moment the
     * response arrives, not when the request is made.
     */
    private inner class MyAcknowledgePurchaseResponseListener(private val token: String) :
        AcknowledgePurchaseResponseListener {

        override fun onAcknowledgePurchaseResponse(result: BillingResult) {
            Log.e(
                TAG,
                "onAcknowledgePurchaseResponse:" + result.responseCode + " >msg:" + result.debugMessage
            );
            if (isRecycled) {
                return;
            }
            // This is the only place a purchase success reaches mIOrderCallBack, as onSuccess with
            // the purchase token.
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                mIOrderCallBack?.onSuccess(token)
            } else {
                Log.e(
                    TAG,
                    "onAcknowledgePurchaseResponse:确认购买失败,responseCode:" + result.responseCode + ",msg:" + result.debugMessage
                );
                mIOrderCallBack?.onFailed(result.responseCode, result.debugMessage);
            }
        }
    }

    /**
     * Product IDs passed to setProductId; VIP_FOREVER and PID_FACE_CHANGE are not in subsSKUS, so
     * getSkuType and queryByIdInApp treat them as INAPP.
     */
    companion object {
        const val PID_MOUTH = "pid_vlever_1_month" // 订阅
        const val PID_YEAR = "pid_vlever_1_year" // 订阅
        const val VIP_FOREVER = "vip_vlever_forever"
        const val PID_FACE_CHANGE = "face_changing_once"
    }

}
