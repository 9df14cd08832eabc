// Stand-in for Google Play Billing (com.android.billingclient, not served on Maven Central); see BillingClient.
// The stand-in holds no purchases, so nothing in it makes one.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public final class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String mOriginalJson;
    private final JSONObject mJson;

    /**
     * The signature is ignored and not kept; the Play Billing class keeps it for getSignature().
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getPurchaseToken() {
        return mJson.optString("purchaseToken");
    }

    public int getPurchaseState() {
        return mJson.optInt("purchaseState");
    }

    public boolean isAcknowledged() {
        return mJson.optBoolean("acknowledged");
    }

    public List<String> getProducts() {
        return PurchaseHistoryRecord.productIds(mJson);
    }
}
