/*
 * Mutable order record that is passed into a purchase and filled in by it. It may arrive with or
 * without ProductDetails; on success GPlayHandler writes the purchased product id and token
 * through setSku.
 */
package com.synerel.model;

import androidx.annotation.Keep;

import com.android.billingclient.api.ProductDetails;

/**
 * description: 下单信息
 */
@Keep
public class IOrderInfo {

    public enum Type {
        sub,inApp
    }

    /**
     * May be null, in which case GPlayHandler looks up the details by skuId before purchasing.
     */
    private ProductDetails mSkuDetails;

    private String purchaseToken;

    private String skuId;

    /**
     * Null until setType is called, and while null both isInAp and isSub return false.
     */
    private Type mType;

    public IOrderInfo(ProductDetails details) {
        this.mSkuDetails = details;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public ProductDetails getSkuDetails() {
        return mSkuDetails;
    }

    public String getSkuId() {
        return skuId;
    }

    public Type getType() {
        return mType;
    }

    public boolean isInAp() {
        return mType == Type.inApp;
    }

    public boolean isSub() {
        return mType == Type.sub;
    }

    /**
     * Replaces any skuId set earlier with the id of the product actually purchased.
     */
    public void setSku(String id, String token) {
        this.skuId = id;
        this.purchaseToken = token;

    }

    public void setSkuDetails(ProductDetails skuDetails) {
        this.mSkuDetails = skuDetails;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public void setType(Type type) {
        this.mType = type;
    }

    /**
     * purchaseToken is left out of this string.
     */
    @Override
    public String toString() {
        return "IOrderInfo{" +
                "mSkuDetails=" + mSkuDetails +
                ", skuId='" + skuId + '\'' +
                ", mType=" + mType +
                '}';
    }
}
