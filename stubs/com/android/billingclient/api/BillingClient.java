package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play billing client (no store answers here): it lists the "premium" product and
 * answers every purchase unpaid. Only the members the app calls.
 */
public class BillingClient {
    private final PurchasesUpdatedListener listener;

    public BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public void querySkuDetailsAsync(String skuType, List<String> skus, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        // Lists only "premium"; the real client asks Google Play.
        if (skus.contains("premium")) {
            details.add(new SkuDetails("premium"));
        }
        responseListener.onSkuDetailsResponse(new BillingResult(0), details);
    }

    /**
     * Answers with response code 1 (user cancelled) and no purchase.
     */
    public void launchPurchaseFlow(SkuDetails skuDetails) {
        listener.onPurchasesUpdated(new BillingResult(1), null);
    }
}
