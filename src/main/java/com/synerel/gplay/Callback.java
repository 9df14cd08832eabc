/*
 * Receives the list of billing Purchase objects that a purchase query returns.
 */
package com.synerel.gplay;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface Callback {
    void onList(List<Purchase> purchaseList);
}
