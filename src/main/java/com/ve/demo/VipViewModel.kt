/*
 * Drives Play Billing for the purchase screen through an IGPlay, and publishes every result as
 * LiveData for the UI to observe. init must run first: once setup succeeds, checkSupport checks
 * feature support and then queries either the single one-time item or the subscription list,
 * current purchases and the permanent item. buyImp looks the requested sku up in the details
 * loaded by those queries and then starts an order. Callbacks write only through postValue, which
 * may be called off the main thread; observers receive values on the main thread, and only the
 * latest of several quick posts may reach them.
 */
package com.ve.demo

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.alvaza.base.lib.utils.LogUtil
import com.synerel.VipManager
import com.synerel.gplay.GPlayHandler
import com.synerel.gplay.ISkuDeatilsCallBack
import com.synerel.listener.IGPlay
import com.synerel.listener.IGPlayListener
import com.synerel.listener.IOrderCallBack
import com.synerel.listener.IQuerySubCallBack
import com.synerel.model.IOrderInfo
import com.synerel.model.KV
import com.synerel.utils.EventUtils
import res.StringIds

class VipViewModel : ViewModel() {
    private val TAG = "VipViewModel"
    /**
     * Assigned only in init; every other method that touches it throws if init has not run, except
     * onCleared, which checks isInitialized.
     */
    private lateinit var mGPlay: IGPlay
    private lateinit var context: Context
    private var mOrderInfo: IOrderInfo? = null

    /**
     * Carries a string resource id, or 0 for an unexpected support response code.
     */
    val mLiveGPlayError = MutableLiveData<Int>()
    val mLiveGPlayDisconnected = MutableLiveData<Void?>()

    /*一次性商品*/
    var mLiveInApp = MutableLiveData<ProductDetails?>()

    /*检测是否支持， 然后再进行之后的操作*/
    val mLiveFeature = MutableLiveData<Void?>()

    /*订阅商品列表*/
    val mLiveListProductDetails = MutableLiveData<List<ProductDetails>>()

    /*订阅成功*/
    val mLivePurchasedSkuId = MutableLiveData<String>()
    val mLiveOrderSuccess = MutableLiveData<Void?>()
    val mLiveOrderFailed = MutableLiveData<Int>()


    /*历史订阅记录*/
    val mLiveListHistoryRecord = MutableLiveData<List<PurchaseHistoryRecord>>()

    /**
     * The two-argument form with once set to false, which loads the full catalogue instead of only
     * the one-time item.
     */
    fun init(activity: Activity) {
        init(activity, false)
    }

    fun init(activity: Activity, once: Boolean) {
        this.context = activity
        mGPlay = GPlayHandler(activity)
        mGPlay.init(object : IGPlayListener {
            override fun onBillingServiceDisconnected() {
                mLiveGPlayDisconnected.postValue(null)
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Response codes other than OK and BILLING_UNAVAILABLE are ignored, so no LiveData
                // changes for them.
                when (billingResult.responseCode) {
                    BillingClient.BillingResponseCode.OK -> {
                        checkSupport(once)
                    }
                    BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                        mLiveGPlayError.postValue(StringIds.billingUnavailable)
                    }
                }
            }
        })
    }

    private fun checkSupport(once: Boolean) {
        Log.e(TAG, "checkSupport: $once")
        mGPlay.isFeatureSupported { supported ->
            when (supported) {
                BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                    mLiveGPlayError.postValue(StringIds.featureNotSupported)
                }
                BillingClient.BillingResponseCode.OK -> {
                    // In once mode only the single item is queried; otherwise the subscription
                    // list, current purchases and permanent item are requested. Either way
                    // mLiveFeature fires right after the queries start, before their results
                    // arrive.
                    if (once) queryFaceOnce()
                    else {
                        mGPlay.querySubList(mIQuerySubCallBack)
                        checkSubedUI()
                        queryForever()
                    }

                    mLiveFeature.postValue(null)
                }
                BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                    mLiveGPlayError.postValue(StringIds.billingUnavailable)
                }
                else -> {
                    Log.e(TAG, "isFeatureSupported:$supported")
                    mLiveGPlayError.postValue(0)
                }
            }
        }
    }

    /**
     * Searches the single in-app item first, then the subscription list; a null or empty pid, or
     * one found in neither, yields null.
     */
    private fun getTargetSku(pid: String?): ProductDetails? {
        if (TextUtils.isEmpty(pid)) return null

        val details = mLiveInApp.value
        if (details != null && TextUtils.equals(details.productId, pid)) {
            return details
        }

        val value = mLiveListProductDetails.value

        value?.forEach { details ->
            if (details.productId == pid) return details
        }
        return null
    }

    /**
     * 一次性 乱脸商品
     */
    private fun queryFaceOnce() {
        // Both item queries post into mLiveInApp, but a given init mode runs only one of them, so
        // one item is held at a time.
        mGPlay.queryInAppList("face_changing_once", object : ISkuDeatilsCallBack {
            override fun onSkuDetails(skuDetails: ProductDetails?) {
                Log.e(TAG, "queryOnce: $skuDetails")
                mLiveInApp.postValue(skuDetails)
            }

            override fun onFailed(code: Int, msg: String) {
                Log.e(TAG, "onFailed: $code>$msg")
            }
        })
    }

    /**
     * 一次性 永久商品
     */
    private fun queryForever() {
        mGPlay.queryInAppList("vip_vlever_forever", object : ISkuDeatilsCallBack {
            override fun onSkuDetails(skuDetails: ProductDetails?) {
                Log.e(TAG, "queryForever: $skuDetails")
                mLiveInApp.postValue(skuDetails)
            }

            override fun onFailed(code: Int, msg: String) {
                Log.e(TAG, "onFailed: $code>$msg")
            }
        })
    }

    /**
     * Built during construction, so it already exists when checkSupport passes it to querySubList.
     */
    private val mIQuerySubCallBack = IQuerySubCallBack {
        LogUtil.i(TAG, "IQuerySubCallBack: $it")
        mLiveListProductDetails.postValue(it)
    }

    fun queryPurchaseHistoryAsyncSubs() {
        mGPlay.queryPurchaseHistoryAsyncSubs { billingResult, historyList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                mLiveListHistoryRecord.postValue(historyList)
            }
        }
    }

    /**
     * Passes the caller's listener straight through and returns whatever mGPlay returns.
     */
    fun onRestore(listener: PurchaseHistoryResponseListener): Boolean? {
        return mGPlay.queryPurchaseHistoryAsyncSubs(listener)
    }

    /**
     * 发起购买
     * @param skuId String? 商品Sku
     */
    fun buyImp(skuId: String?) {
        // The face item needs mLiveInApp loaded and otherwise returns silently; every other sku
        // needs the subscription list and otherwise posts the disconnected signal. For example
        // "vip_vlever_forever" is gated on the subscription list even though getTargetSku finds it
        // in mLiveInApp.
        if (skuId == "face_changing_once") {
            if (mLiveInApp.value == null) return
        } else {
            if (mLiveListProductDetails.value == null) {
                mLiveGPlayDisconnected.postValue(null)
                return
            }
        }
        // Cleared before lookup so a failed lookup leaves no order from an earlier call.
        mOrderInfo = null
        getTargetSku(skuId)?.let { skuDetaiils ->
            mOrderInfo = IOrderInfo(skuDetaiils).apply {
                setSkuId(skuId)
                // Example: "vip_vlever_forever" and "face_changing_once" become inApp orders; any
                // other sku, such as a subscription id, becomes sub.
                setType(
                        when (skuId) {
                            "vip_vlever_forever", "face_changing_once" -> IOrderInfo.Type.inApp
                            else -> IOrderInfo.Type.sub
                        }
                )
                if (skuId == "face_changing_once") EventUtils.onEvent(context, "SubscriptionVipFace", KV("skuId", skuId))
                else EventUtils.onEvent(context, "SubscriptionVip", KV("skuId", skuId))
            }

            mGPlay.orderInAppById(
                    mOrderInfo,
                    object : IOrderCallBack {
                        override fun onSuccess(token: String) {
                            Log.e(TAG, "onSuccess: $token")
                            skuId?.let { skuId ->
                                if (skuId == "face_changing_once") EventUtils.onEvent(context, "SubscriptionVipSuccessFace", KV("skuId", skuId), KV("token", token))
                                else EventUtils.onEvent(context, "SubscriptionVipSuccess", KV("skuId", skuId), KV("token", token))

                                // Posted before mLiveOrderSuccess, so an observer of the sku id
                                // sees it no later than the success signal.
                                mLivePurchasedSkuId.postValue(skuId)
                            }
                            mLiveOrderSuccess.postValue(null)
                        }

                        override fun onFailed(resultCode: Int, msg: String) {
                            Log.e(TAG, "onFailed: $resultCode  msg:$msg")
                            mLiveOrderFailed.postValue(resultCode)
                        }
                    }
            )
        } ?: run {
            Log.e(TAG, "buyImp: unknow...")
        }
    }

    /**
     * 监测当前购买状态并做相应主动 更新vip
     */
    fun checkSubedUI() {
        // Subscriptions and in-app purchases are queried separately; each posts the product ids of
        // purchases whose state is 1, PURCHASED in the Billing library, then hands the full list,
        // pending ones included, to VipManager.
        mGPlay.queryPurchasesSubs { purchases ->
            purchases?.let {
                for (purchase in purchases) {
                    if (purchase.purchaseState == 1) {
                        purchase.products?.forEach {
                            mLivePurchasedSkuId.postValue(it)
                        }
                    }
                }
                VipManager.getInstance().initSub(purchases)
            }
        }

        mGPlay.queryPurchasesInApp { purchases ->
            purchases?.let {
                for (purchase in purchases) {
                    if (purchase.purchaseState == 1) {
                        purchase.products?.forEach {
                            mLivePurchasedSkuId.postValue(it)
                        }
                    }
                }
                VipManager.getInstance().initInApp(purchases)
            }
        }
    }

    /**
     * 用户是否可以赠送免费订阅
     * @param list List<PurchaseHistoryRecord>? 历史订阅记录 由google play返回
     * @param sku String 要订阅的商品ID
     * @return Boolean true 赠送
     */
    fun enableItemFree(list: List<PurchaseHistoryRecord>?, sku: String): Boolean {
        // Any history record containing the sku means it was bought before, so no free offer.
        // Otherwise it returns true only when that sku's subscription product has at least two
        // offers; with an empty history and two offers the result is true.
        list?.forEach {
            if (it.skus.contains(sku)) return false
        }

        mLiveListProductDetails.value?.forEach {
            if (TextUtils.equals(it.productId, sku)
                    && it.subscriptionOfferDetails!!.size >= 2) return true
        }
        return false
    }

    override fun onCleared() {
        super.onCleared()
        // Guarded because init may never have run before the ViewModel is cleared.
        if (::mGPlay.isInitialized) {
            mGPlay.recycle()
        }
    }

}
