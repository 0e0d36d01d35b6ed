package com.android.billingclient.api;

/**
 * Stand-in for the billing library's result: only the response code (0 means OK).
 */
public class BillingResult {
    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
