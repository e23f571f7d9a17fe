// Stand-in for com.android.billingclient.api.SkuDetailsResponseListener (Play Billing 4.0, not served here): hears the product listing (null when the query failed).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
