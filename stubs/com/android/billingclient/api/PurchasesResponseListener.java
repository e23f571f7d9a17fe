// Stand-in for com.android.billingclient.api.PurchasesResponseListener (Play Billing 4.0, not served here): hears the purchases the account owns (never null).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
