// Stand-in for com.android.billingclient.api.AcknowledgePurchaseResponseListener (Play Billing 4.0, not served here): hears the acknowledgement's result.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
