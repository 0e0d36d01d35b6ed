package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the billing library's purchase callback.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
