// Stand-in for com.android.billingclient.api.PurchasesUpdatedListener (Play Billing 4.0, not served here): hears the purchase flow's result (purchases null when there are none).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
