// Stand-in for Google Play Billing (com.android.billingclient, not served on Maven Central); see BillingClient.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    private final String mProductType;

    private QueryPurchasesParams(String productType) {
        mProductType = productType;
    }

    public String getProductType() {
        return mProductType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String mProductType;

        public Builder setProductType(String productType) {
            mProductType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            // Accepts a null type; Play Billing's build throws when none was set.
            return new QueryPurchasesParams(mProductType);
        }
    }
}
