// Stand-in for com.android.billingclient.api.BillingClientStateListener (Play Billing 4.0, not served here): hears
// the end of the connection setup and a lost connection.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
