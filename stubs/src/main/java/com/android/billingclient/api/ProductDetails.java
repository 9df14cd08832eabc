// Stand-in for Google Play Billing (com.android.billingclient, not served on Maven Central); see BillingClient.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ProductDetails {
    private final String mProductId;
    private final String mProductType;
    private final OneTimePurchaseOfferDetails mOneTimeOffer;
    private final List<SubscriptionOfferDetails> mSubscriptionOffers;

    /**
     * Stand-in only, for tests that register products: an in-app product has one price; a subscription
     * gets one offer of one pricing phase for each price given.
     */
    public ProductDetails(String productId, String productType, String... formattedPrices) {
        mProductId = productId;
        mProductType = productType;
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            mOneTimeOffer = null;
            mSubscriptionOffers = new ArrayList<>();
            for (int i = 0; i < formattedPrices.length; i++) {
                // The offer token is made here as product id, colon and index (gold:0, gold:1);
                // Play Billing hands out opaque tokens from the store.
                mSubscriptionOffers.add(new SubscriptionOfferDetails(productId + ":" + i,
                        new PricingPhases(Collections.singletonList(new PricingPhase(formattedPrices[i])))));
            }
        } else {
            mOneTimeOffer = new OneTimePurchaseOfferDetails(formattedPrices[0]);
            mSubscriptionOffers = null;
        }
    }

    public String getProductId() {
        return mProductId;
    }

    public String getProductType() {
        return mProductType;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return mOneTimeOffer;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return mSubscriptionOffers;
    }

    @Override
    public String toString() {
        return "ProductDetails{" + mProductId + " " + mProductType + "}";
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String mFormattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            mFormattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return mFormattedPrice;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String mOfferToken;
        private final PricingPhases mPricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            mOfferToken = offerToken;
            mPricingPhases = pricingPhases;
        }

        public String getOfferToken() {
            return mOfferToken;
        }

        public PricingPhases getPricingPhases() {
            return mPricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> mList;

        PricingPhases(List<PricingPhase> list) {
            mList = list;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return mList;
        }
    }

    public static final class PricingPhase {
        private final String mFormattedPrice;

        /**
         * Only the formatted price is kept; Play Billing's PricingPhase also gives price micros,
         * currency code, billing period, cycle count and recurrence mode.
         */
        PricingPhase(String formattedPrice) {
            mFormattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return mFormattedPrice;
        }
    }
}
