// Stand-in for com.android.billingclient.api.BillingClientImpl (Play Billing 4.0's client, not served here).
// There is no Play Store here. This client connects (startConnection answers OK) and answers UNPAID: the product
// listing has no SkuDetails, the account owns no purchases, and a purchase flow ends with USER_CANCELED and no
// purchase. It never makes up a purchase. Results reach the listeners on the main looper, as in the library (under
// Robolectric: idle the main looper); a call on a client that is not connected answers SERVICE_DISCONNECTED.
//
// Test hook (for tests only; the app never touches it, and everything starts empty):
//   BillingClientImpl.testSkuDetails     SkuDetails that querySkuDetailsAsync answers (those whose productId is asked for)
//   BillingClientImpl.testPurchases      purchases that queryPurchasesAsync answers (the account's owned purchases)
//   BillingClientImpl.testFlowPurchases  purchases a launchBillingFlow ends with (response OK); empty: USER_CANCELED
//   BillingClientImpl.resetTestData()    empties all three
// e.g. BillingClientImpl.testSkuDetails.add(new SkuDetails("{\"productId\":\"...\",\"type\":\"inapp\",...}"));
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Emulates a billing connection without Google Play. Each query answers from the static test
 * lists, results arrive through a main-looper post, and a client that is not connected answers
 * SERVICE_DISCONNECTED.
 */
public final class BillingClientImpl extends BillingClient {
    public static final List<SkuDetails> testSkuDetails = new CopyOnWriteArrayList<>();
    public static final List<Purchase> testPurchases = new CopyOnWriteArrayList<>();
    public static final List<Purchase> testFlowPurchases = new CopyOnWriteArrayList<>();

    public static void resetTestData() {
        testSkuDetails.clear();
        testPurchases.clear();
        testFlowPurchases.clear();
    }

    private static final String TAG = "BillingClient";
    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;
    private static final int CLOSED = 3;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private volatile int state = DISCONNECTED;

    /**
     * The context is ignored here, while the library uses it to bind to the Play billing service.
     */
    BillingClientImpl(Context context, PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static BillingResult ok() {
        return result(BillingResponseCode.OK, "");
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.");
    }

    @Override
    public boolean isReady() {
        return state == CONNECTED;
    }

    @Override
    public void startConnection(final BillingClientStateListener listener) {
        if (isReady()) {
            Log.v(TAG, "Service connection is valid. No need to re-initialize.");
            listener.onBillingSetupFinished(ok());
        } else if (state == CONNECTING) {
            Log.w(TAG, "Client is already in the process of connecting to billing service.");
            listener.onBillingSetupFinished(result(BillingResponseCode.DEVELOPER_ERROR,
                    "Client is already in the process of connecting to billing service."));
        } else if (state == CLOSED) {
            Log.w(TAG, "Client was already closed and can't be reused. Please create another instance.");
            listener.onBillingSetupFinished(disconnected());
        } else {
            // This stub never calls onBillingServiceDisconnected, while the library calls it when
            // its service connection is lost.
            state = CONNECTING;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (state == CONNECTING) {
                        state = CONNECTED;
                        listener.onBillingSetupFinished(ok());
                    }
                }
            });
        }
    }

    @Override
    public void endConnection() {
        // Only marks the client closed, since there is no service to unbind as in the library.
        state = CLOSED;
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            BillingResult result = disconnected();
            purchasesUpdatedListener.onPurchasesUpdated(result, null);
            return result;
        }
        // The list is copied now, so test changes after this call don't alter this flow's result,
        // and no purchase screen is shown, unlike the library.
        final List<Purchase> bought = new ArrayList<>(testFlowPurchases);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bought.isEmpty()) {
                    purchasesUpdatedListener.onPurchasesUpdated(
                            result(BillingResponseCode.USER_CANCELED, "User canceled."), null);
                } else {
                    purchasesUpdatedListener.onPurchasesUpdated(ok(), bought);
                }
            }
        });
        return ok();
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        if (!isReady()) {
            listener.onAcknowledgePurchaseResponse(disconnected());
        } else if (TextUtils.isEmpty(params.getPurchaseToken())) {
            Log.w(TAG, "Please provide a valid purchase token.");
            listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.DEVELOPER_ERROR, "Invalid purchase token."));
        } else {
            // Any non-empty token is acknowledged OK without checking that the account owns such a
            // purchase.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAcknowledgePurchaseResponse(ok());
                }
            });
        }
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!isReady()) {
            listener.onSkuDetailsResponse(disconnected(), null);
        } else if (TextUtils.isEmpty(params.getSkuType())) {
            Log.w(TAG, "Please fix the input params. SKU type can't be empty.");
            listener.onSkuDetailsResponse(result(BillingResponseCode.DEVELOPER_ERROR, "SKU type can't be empty."), null);
        } else {
            final List<SkuDetails> found = new ArrayList<>();
            for (SkuDetails details : testSkuDetails) {
                if (params.getSkusList().contains(details.getSku())) {
                    found.add(details);
                }
            }
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSkuDetailsResponse(ok(), found);
                }
            });
        }
    }

    @Override
    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        if (!isReady()) {
            listener.onQueryPurchasesResponse(disconnected(), new ArrayList<Purchase>());
        } else if (TextUtils.isEmpty(skuType)) {
            Log.w(TAG, "Please provide a valid SKU type.");
            listener.onQueryPurchasesResponse(result(BillingResponseCode.DEVELOPER_ERROR, "Invalid SKU type."),
                    new ArrayList<Purchase>());
        } else {
            final List<Purchase> owned = new ArrayList<>(testPurchases);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onQueryPurchasesResponse(ok(), owned);
                }
            });
        }
    }
}
