/*
 * Callback handed to AndroidBillingHelper that holds the helper and an activity. It calls initSku
 * for that activity only when the reported code equals billingResultOk.
 */
package app.core.billing;

import android.app.Activity;

import com.quamenix.kids.reader.billing.AndroidBillingHelper;

public final class BillingContext implements AndroidBillingHelper.Action {
    public final AndroidBillingHelper billingHelper;
    public final Activity activity;

    public BillingContext(AndroidBillingHelper helper, Activity activity) {
        this.billingHelper = helper;
        this.activity = activity;
    }

    // Once billing is ready, queries the product and launches the purchase flow.
    @Override
    public void act(int code) {
        // Any other code is ignored, with no retry or log.
        if (code == AndroidBillingHelper.billingResultOk) {
            billingHelper.initSku(activity);
        }
    }
}
