/*
 * A single eagerly created instance reached through getInstance; it keeps no state, so the history
 * getter returns null on every call.
 */
package com.synerel;

import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.List;

/**
 * 功能管理: shared Google Play state of the app.
 */
public class FunctionManager {
    /**
     * Built when the class loads, so getInstance never returns null.
     */
    private static final FunctionManager INSTANCE = new FunctionManager();

    private FunctionManager() {
    }

    public static FunctionManager getInstance() {
        return INSTANCE;
    }

    /**
     * The subscription history kept from an earlier query. No part of this version keeps one, so
     * this is null and the VIP screen queries the history itself.
     */
    public List<PurchaseHistoryRecord> getPurchaseHistoryAsyncSubs() {
        return null;
    }
}
