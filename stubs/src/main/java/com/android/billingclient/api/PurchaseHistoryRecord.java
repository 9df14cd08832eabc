// Stand-in for Google Play Billing (com.android.billingclient, not served on Maven Central); see BillingClient.
// The stand-in holds no history, so nothing in it makes one.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public final class PurchaseHistoryRecord {
    private final JSONObject mJson;

    public PurchaseHistoryRecord(String jsonPurchaseInfo, String signature) throws JSONException {
        mJson = new JSONObject(jsonPurchaseInfo);
    }

    public ArrayList<String> getSkus() {
        return productIds(mJson);
    }

    static ArrayList<String> productIds(JSONObject json) {
        ArrayList<String> ids = new ArrayList<>();
        // Reads only productIds; Play Billing also falls back to a single productId field.
        JSONArray array = json.optJSONArray("productIds");
        for (int i = 0; array != null && i < array.length(); i++) {
            ids.add(array.optString(i));
        }
        return ids;
    }
}
