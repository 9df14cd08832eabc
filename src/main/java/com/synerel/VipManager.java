/*
 * Turns Google Play purchase lists into lists of product ids saved through AppConfiguration, one
 * for subscriptions and one for in-app items, and answers isVip from whether either list holds
 * anything. The init methods replace a list; the add methods extend it.
 */
package com.synerel;

import com.android.billingclient.api.Purchase;
import com.synerel.utils.AppConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * VIP状态: the user is VIP while a purchased subscription or in-app product is on record. The owned
 * ids are kept in AppConfiguration (vip_data), refreshed from Google Play's purchase lists and added
 * to after a purchase.
 */
public class VipManager {
    /** Shows the year and forever plans beside the month plan on the VIP screen. */
    public static boolean enableAllSku = false;

    private static final VipManager INSTANCE = new VipManager();

    private VipManager() {
    }

    public static VipManager getInstance() {
        return INSTANCE;
    }

    public boolean isVip() {
        return !AppConfiguration.getSubList().isEmpty() || !AppConfiguration.getInAppList().isEmpty();
    }

    public void initSub(List<Purchase> purchases) {
        // A query with no purchased entries empties the saved list, ending VIP status from
        // subscriptions.
        AppConfiguration.updateSubList(purchasedIds(purchases));
    }

    public void initInApp(List<Purchase> purchases) {
        AppConfiguration.updateInAppList(purchasedIds(purchases));
    }

    public void addSub(String sku) {
        AppConfiguration.updateSubList(add(AppConfiguration.getSubList(), sku));
    }

    public void addInApp(String sku) {
        AppConfiguration.updateInAppList(add(AppConfiguration.getInAppList(), sku));
    }

    private static List<String> add(List<String> ids, String sku) {
        // A product already held is not added again, so repeated calls leave one entry.
        if (!ids.contains(sku)) {
            ids.add(sku);
        }
        return ids;
    }

    /**
     * Pending purchases own nothing yet.
     */
    private static List<String> purchasedIds(List<Purchase> purchases) {
        List<String> ids = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Every product id of a purchase is kept; an id found in two purchases appears
                // twice.
                ids.addAll(purchase.getProducts());
            }
        }
        return ids;
    }
}
