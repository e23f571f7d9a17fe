// Stand-in for com.android.billingclient.api.BillingFlowParams (Play Billing 4.0, not served here): the product
// listing a purchase flow is for.
package com.android.billingclient.api;

import java.util.ArrayList;

/**
 * Carries the single SkuDetails a purchase flow is for, and this stub's builder offers only
 * setSkuDetails.
 */
public class BillingFlowParams {
    final ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails skuDetails;

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            if (skuDetails == null) {
                throw new IllegalArgumentException("SkuDetails must be provided.");
            }
            BillingFlowParams params = new BillingFlowParams();
            params.skuDetailsList.add(skuDetails);
            return params;
        }
    }
}
