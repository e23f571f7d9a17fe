/*
 * Shared no-op listener for purchase acknowledgements: it accepts the result and ignores it, so
 * acknowledging needs no handler of its own.
 */
package app.core.billing;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

public final class EmptyBillingListener implements AcknowledgePurchaseResponseListener {
    public static final EmptyBillingListener INSTANCE = new EmptyBillingListener();

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) { }
}
