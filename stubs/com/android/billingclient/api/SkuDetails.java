package com.android.billingclient.api;

/**
 * Stand-in for the billing library's product details: only the product id.
 */
public class SkuDetails {
    private final String sku;

    /**
     * Here the string is the product id; the real constructor parses JSON.
     */
    public SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
