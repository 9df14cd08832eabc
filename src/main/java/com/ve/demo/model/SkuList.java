/*
 * Wraps a list of product ids with display prices so the list can be written to a Parcel; SkuInfo
 * is built either from Play ProductDetails or from a Parcel, and each CREATOR rebuilds its type in
 * the order writeToParcel wrote it.
 */
package com.ve.demo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

/**
 * The VIP screen's products and prices, kept between launches as a Parcel string.
 */
public class SkuList implements Parcelable {
    public final List<SkuInfo> list;

    public SkuList(List<SkuInfo> list) {
        this.list = list;
    }

    protected SkuList(Parcel in) {
        // Reads back the list that writeTypedList wrote, each item through SkuInfo.CREATOR.
        list = in.createTypedArrayList(SkuInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(list);
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried.
        return 0;
    }

    public static final Creator<SkuList> CREATOR = new Creator<SkuList>() {
        @Override
        public SkuList createFromParcel(Parcel in) {
            return new SkuList(in);
        }

        @Override
        public SkuList[] newArray(int size) {
            return new SkuList[size];
        }
    };

    public static class SkuInfo implements Parcelable {
        public final String sku;
        public final String originalPrice;

        /**
         * A subscription's price is the last pricing phase of its first offer, the one that recurs
         * after any trial.
         */
        public SkuInfo(ProductDetails details) {
            sku = details.getProductId();
            // A one-time offer marks an in-app product, which is priced directly.
            if (details.getOneTimePurchaseOfferDetails() != null) {
                originalPrice = details.getOneTimePurchaseOfferDetails().getFormattedPrice();
            } else {
                List<ProductDetails.PricingPhase> phases = details.getSubscriptionOfferDetails().get(0)
                        .getPricingPhases().getPricingPhaseList();
                // With a free trial phase followed by a monthly phase, the monthly price is kept.
                originalPrice = phases.get(phases.size() - 1).getFormattedPrice();
            }
        }

        protected SkuInfo(Parcel in) {
            sku = in.readString();
            // Reads in the write order, id then price; swapping either side mixes up the fields.
            originalPrice = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(sku);
            dest.writeString(originalPrice);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            // For logs only; parcelling does not use it.
            return "SkuInfo{" + sku + " " + originalPrice + "}";
        }

        public static final Creator<SkuInfo> CREATOR = new Creator<SkuInfo>() {
            @Override
            public SkuInfo createFromParcel(Parcel in) {
                return new SkuInfo(in);
            }

            @Override
            public SkuInfo[] newArray(int size) {
                return new SkuInfo[size];
            }
        };
    }
}
