/*
 * Implements the IGPlay contract on top of one SkuBilling instance, forwarding most calls to it
 * unchanged. A purchase starts in orderInAppById, which stores the caller's callback and order
 * info and fetches ProductDetails by id if the info has none. orderSub then launches the purchase.
 * On success it writes the product id and token into the stored order info, registers the product
 * with VipManager, and then tells the stored callback. recycle drops the callback and sets a flag
 * that stops later purchase launches.
 */
package com.synerel.gplay;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.synerel.VipManager;
import com.synerel.listener.IGPlay;
import com.synerel.listener.IGPlayListener;
import com.synerel.listener.IGPlaySupport;
import com.synerel.listener.IOrderCallBack;
import com.synerel.listener.IQuerySubCallBack;
import com.synerel.model.IOrderInfo;
import com.synerel.utils.LogUtil;

/**
 * description:gplay共用类
 */
public class GPlayHandler implements IGPlay {
    private String TAG = "GPlayHandler";

    /**
     * Owns the billing connection and is created with the same activity the handler uses to launch
     * purchases.
     */
    private final SkuBilling mSkuBilling;
    private Activity mActivity;

    /**
     * Holds the callback of the latest orderInAppById call only, so a newer order replaces it.
     */
    private IOrderCallBack mIOrderCallBack;
    private IOrderInfo mIOrderInfo;

    /**
     * Set only by recycle; it is checked before a purchase launch but not when a result is
     * forwarded.
     */
    private boolean isRecycled = false;

    public GPlayHandler(Activity act) {
        mActivity = act;
        mSkuBilling = new SkuBilling(act);
    }

    private void onOrderSubFailed(int code, String msg) {
        // The field is null after recycle, so results that arrive later are dropped.
        if (mIOrderCallBack != null) {
            mIOrderCallBack.onFailed(code, msg);
        }
    }

    private void onOrderSubSuccess(String token) {
        if (mIOrderCallBack != null) {
            mIOrderCallBack.onSuccess(token);
        }
    }

    private void orderSub(final ProductDetails skuDetails) {
        mSkuBilling.orderSub(mActivity, skuDetails, new IOrderCallBack() {
            @Override
            public void onFailed(int code, String msg) {
                onOrderSubFailed(code, msg);
            }

            @Override
            public void onSuccess(String token) {
                final String sku = skuDetails.getProductId();
                // This writes to the field, which is the order info from the latest orderInAppById
                // call, set before orderSub runs.
                mIOrderInfo.setSku(sku, token);
                // Only these two product ids are registered as subscriptions; any other id, such
                // as a one-time item, is registered as an in-app purchase.
                if (TextUtils.equals(sku, "pid_vlever_1_month") || TextUtils.equals(sku, "pid_vlever_1_year")){
                    VipManager.getInstance().addSub(sku);
                }else {
                    VipManager.getInstance().addInApp(sku);
                }
                // VipManager is updated before the caller hears of the success.
                onOrderSubSuccess(token);
            }
        });
    }

    @Override
    public void init(IGPlayListener listener) {
        mSkuBilling.startConnection(listener);
    }

    @Override
    public void isFeatureSupported(IGPlaySupport listener) {
        mSkuBilling.isFeatureSupported(listener);
    }


    @Override
    public void queryInAppList(String id, ISkuDeatilsCallBack callBack) {
        mSkuBilling.queryByIdInApp(id, callBack);
    }

    @Override
    public void orderInAppById(final IOrderInfo info, final IOrderCallBack callBack) {
        this.mIOrderCallBack = callBack;
        mIOrderInfo = info;
        LogUtil.i(TAG, "orderInAppById: " + info.getSkuId() + " details:" + info.getSkuDetails());
        // With no cached details, the product is looked up first, and the result is stored back on
        // info so that a retry with the same object skips the lookup.
        if (info.getSkuDetails() == null) {
            mSkuBilling.queryByIdInApp(info.getSkuId(), new ISkuDeatilsCallBack() {
                @Override
                public void onSkuDetails(ProductDetails skuDetails) {
                    info.setSkuDetails(skuDetails);
                    // The lookup is asynchronous, so the handler may have been recycled in the
                    // meantime; in that case no purchase starts and callBack receives nothing.
                    if (!isRecycled) {
                        orderSub(skuDetails);
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    // Lookup failures go to the callBack parameter rather than the field, so they
                    // still reach the caller after recycle.
                    callBack.onFailed(code, msg);
                }
            });
        } else {
            if (!isRecycled) {
                orderSub(info.getSkuDetails());
            }
        }
    }


    @Override
    public void querySubList(IQuerySubCallBack callBack) {
        mSkuBilling.queryList(callBack);
    }

    @Override
    public void queryPurchasesInApp(Callback callback) {
        mSkuBilling.queryPurchasesInApp(callback);
    }

    @Override
    public void queryPurchasesSubs(Callback callback) {
        mSkuBilling.queryPurchasesSubs(callback);
    }


    @Override
    public boolean queryPurchaseHistoryAsyncSubs(PurchaseHistoryResponseListener purchaseHistoryResponseListener) {
        return mSkuBilling.queryPurchaseHistoryAsyncSubs(purchaseHistoryResponseListener);
    }

    @Override
    public void recycle() {
        mIOrderCallBack = null;
        isRecycled = true;
        mSkuBilling.recycle();
    }
}
