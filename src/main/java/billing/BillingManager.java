/*
 * Creates a BillingClient with itself as the purchase listener. It marks the learner premium in
 * AppPreferences when an update reports success with at least one purchase; nothing here ever
 * clears premium.
 */
package billing;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import app.util.AppPreferences;

import java.util.List;

/**
 * Owns the billing client; the learner becomes premium only on a purchase the client reports.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private final BillingClient client;
    private final AppPreferences prefs;

    public BillingManager(Context context) {
        prefs = AppPreferences.getInstance(context);
        client = new BillingClient(this);
    }

    public BillingClient getClient() {
        return client;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only response code 0 with a non-empty list grants premium. Any other result leaves the
        // flag as it was.
        if (billingResult.getResponseCode() == 0 && purchases != null && !purchases.isEmpty()) {
            prefs.setPremium(true);
        }
    }
}
