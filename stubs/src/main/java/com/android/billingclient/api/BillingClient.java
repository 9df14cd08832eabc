// Stand-in for Google Play Billing (com.android.billingclient, not served on Maven Central). It answers unpaid:
// the connection is made, but the store holds no products unless a test's own call registers them, no purchases
// and no history, and a purchase flow always ends in ERROR, never paid. Answers arrive on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final String TAG = "BillingClient";
    private static final List<ProductDetails> sProducts = new ArrayList<>();

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Does nothing here; in the library it allows pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * The Play Billing library's build() throws when no listener is set or
         * enablePendingPurchases() was not called; this stub builds either way, and with a null
         * listener a purchase flow posts no result.
         */
        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    /** Stand-in only, for tests: puts a product in the store's catalogue. */
    public static void registerProduct(ProductDetails details) {
        synchronized (sProducts) {
            sProducts.add(details);
        }
    }

    /** Stand-in only, for tests: empties the store's catalogue. */
    public static void clearProducts() {
        synchronized (sProducts) {
            sProducts.clear();
        }
    }

    /**
     * The context is ignored here; there is no service to bind to.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    private static BillingResult result(int code, String msg) {
        return new BillingResult(code, msg);
    }

    /**
     * Always posts OK; unlike the library, which connects to Google Play, the stub never calls
     * onBillingServiceDisconnected.
     */
    public void startConnection(BillingClientStateListener listener) {
        mHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    /** The stand-in has no optional features: whatever is asked for is there. */
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK, "");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        synchronized (sProducts) {
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                for (ProductDetails details : sProducts) {
                    if (details.getProductId().equals(product.getProductId())
                            && details.getProductType().equals(product.getProductType())) {
                        found.add(details);
                    }
                }
            }
        }
        mHandler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i(TAG, "launchBillingFlow: " + params);
        if (mListener != null) {
            mHandler.post(() -> mListener.onPurchasesUpdated(
                    result(BillingResponseCode.ERROR, "no payment behind the billing stand-in"), null));
        }
        return result(BillingResponseCode.OK, "");
    }

    /**
     * Every token is refused with ITEM_NOT_OWNED, as the stub records no purchase.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        mHandler.post(() -> listener.onAcknowledgePurchaseResponse(
                result(BillingResponseCode.ITEM_NOT_OWNED, "no purchase " + params.getPurchaseToken())));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        mHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), new ArrayList<>()));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        mHandler.post(() -> listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), new ArrayList<>()));
    }
}
