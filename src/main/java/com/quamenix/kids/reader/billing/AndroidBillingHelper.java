/*
 * Connects to Google Play Billing to sell one in-app item and to restore its ownership, storing
 * each outcome in the app through setUserPro with a numeric reason. Both public entry points go
 * through initBilling, which lazily builds one shared BillingClient and calls an Action with the
 * setup response code, retrying failed connections with exponential backoff on the main thread.
 * checkIfUserHadPurchasedPRO passes queryExistingPurchases as that Action; initSku queries the
 * item's details, handleSkuDetailsResponse checks them and opens the purchase screen, and results
 * arrive in purchasesUpdatedListener. Restored and new purchases both end in checkPurchase, which
 * sets the pro flag and acknowledges purchases.
 */
package com.quamenix.kids.reader.billing;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import app.core.billing.BillingContext;
import app.core.billing.EmptyBillingListener;
import app.debugreport.DebugLogBuffer;
import app.debugreport.ReportClient;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quamenix.kids.reader.GameApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AndroidBillingHelper extends AbstractBillingClient {

    public static final int billingResultOk = 0;
    /**
     * Static and bound to the main looper, so delayed reconnects run initBilling on the UI thread
     * and the one handler is shared by all instances.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final String LOG_TAG = "GGGGGGGGGGGGG";

    private BillingClient _billingClient;
    GameApp application;

    private final String CODE = "CODE : ";
    private final String ACTION_LAUNCH = "  lf";
    private final String ACTION_CHECK = "  ch";

    /**
     * Current reconnect delay; it doubles after each scheduled retry and goes back to the start
     * value once setup succeeds.
     */
    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;

    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1L * 1000L;
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 1000L * 60L * 15L; // 15 min

    /**
     * Expected store listing text: handleSkuDetailsResponse launches the purchase only when the
     * queried title equals title, differs from title2, and the description equals description.
     */
    private final String title = "comprar acceso ilimitado (Les\u00edlabra - ense\u00f1a a tus hijos a leer)";
    private final String title2 = "comprar acceso ilimitado (todos los niveles) (Les\u00edlabra - aprender a leer)";
    private final String description = "obtener un acceso por todos niveles y temas sin l\u00edmites";

    private final String JSON_SKU_TOKEN = "skuDetailsToken";
    private final String JSON_TITLE = "title";
    private final String JSON_DESCRIPTION = "description";

    /**
     * Product ID queried in initSku and searched for in a purchase's text in checkPurchase.
     */
    private String PRO_VERSION_ITEM_ID = "lesilabra.accesso.ilimitado";

    /**
     * The application object is taken at construction, so GameApp must already be set up when
     * getInstance creates this class.
     */
    public AndroidBillingHelper() {
        application = GameApp.getInstance2();
    }

    /**
     * Receives the results of purchase flows started on the client; only the first purchase in the
     * list is checked.
     */
    public PurchasesUpdatedListener purchasesUpdatedListener =
            new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult,
                                               List<Purchase> purchases) {
                    int responseCode = billingResult.getResponseCode();
                    switch (responseCode) {
                        case billingResultOk:
                            if (purchases == null) {
                                disconnectBilling();
                                break;
                            } else {
                                if (purchases.size() > 0) {
                                    Purchase purchase = purchases.get(0);
                                    checkPurchase(purchase);
                                }
                                disconnectBilling();
                            }
                            break;
                        // Code 7 grants pro with reason 3 without inspecting any purchase, and
                        // adds a stat entry.
                        case 7: // item already owned
                            DebugLogBuffer.appendStat("IOW");
                            application.setUserPro(true, 3, false);
                            disconnectBilling();
                            break;
                        // Any other code leaves the pro flag as it was.
                        default:
                            disconnectBilling();
                            break;
                    }

                }
            };

    /**
     * A purchase counts only when its package name equals the app's and its text contains
     * PRO_VERSION_ITEM_ID; anything else, null included, clears the pro flag with reason 50.
     */
    final void checkPurchase(final Purchase purchase){

        if (purchase != null &&
                purchase.getPackageName().equals(application.getPackageName()) &&
                purchase.toString().contains(PRO_VERSION_ITEM_ID)
        ){
            // Adds the order ID to the debug stats as URL-safe Base64.
            DebugLogBuffer.appendStat(Base64.encodeToString(purchase.getOrderId().getBytes(), Base64.URL_SAFE));
            // purchase state PENDING marks a pending purchase
            boolean hasPurchaseInAppPending = purchase.getPurchaseState() == Purchase.PurchaseState.PENDING;
            // A pending purchase grants pro (reason 111) only within 3 days of its purchase time:
            // 1000*60*60*24*3 = 259,200,000 ms, which still fits in an int. A pending purchase
            // older than that falls through to the else branch and, since it is still pending,
            // changes nothing.
            if (hasPurchaseInAppPending && System.currentTimeMillis() - purchase.getPurchaseTime() < 1000 * 60 * 60 * 24 * 3) {
                application.setUserPro(true, 111, false);
            }
            else {
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PENDING) {
                    // An unacknowledged completed purchase is acknowledged here, and the flag is
                    // set straight away without waiting for the acknowledgement. This relies on
                    // _billingClient, which exists whenever the call comes from one of its
                    // callbacks.
                    if (!purchase.isAcknowledged()) {
                        String token = purchase.getPurchaseToken();
                        if (token == null) {
                            // A missing token throws out of the callback instead of granting pro.
                            throw new IllegalArgumentException("Purchase token must be set");
                        }
                        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();
                        BillingClient billingClient = _billingClient;
                        // the acknowledgement result is ignored
                        billingClient.acknowledgePurchase(params, EmptyBillingListener.INSTANCE);
                    }

                    application.setUserPro(true, 1, true);
                }
            }
        }
        else {
            application.setUserPro(false, 50, false);
        }
    }

    /**
     * Creates the client once with purchasesUpdatedListener attached. If it is already connected,
     * the action runs at once with code 0; otherwise a connection starts and the action later gets
     * the setup result code.
     */
    private void initBilling(final Action actionWhenPrepared) {
        if (_billingClient == null) {
            _billingClient = BillingClient.newBuilder(application).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        }
        if(_billingClient.isReady()) {
            actionWhenPrepared.act(billingResultOk);
        }
        else {
            BillingClientStateListener stateListener = new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // The action runs for every setup result, failures included, before the retry
                    // decision, so each retried connection calls it again. queryExistingPurchases
                    // ignores nonzero codes; any other action must also tolerate repeated calls.
                    actionWhenPrepared.act(billingResult.getResponseCode());
                    Log.e(LOG_TAG, "on billing setup finished " + billingResult.getResponseCode() + "   " + billingResult.getDebugMessage());

                    switch(billingResult.getResponseCode()) {
                        case billingResultOk:
                            // Стандартный случай - сервис подключился, поэтому мы сбрасываем экспоненциальную задержку
                            reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
                            break;
                        // Codes 2 and 3 are logged and reported with status 3 but are not retried.
                        case 2:
                        case 3:
                            FirebaseCrashlytics.getInstance().log("Billing unavailable(1) code:" + billingResult.getResponseCode());
                            new ReportClient().sendBillingStatus(3);
                            break;
                        // Every other failure schedules another connection attempt.
                        default:
                            FirebaseCrashlytics.getInstance().log("Billing unavailable(2) code:" + billingResult.getResponseCode());
                            // try to connect again later
                            retryBillingServiceConnectionWithExponentialBackoff(actionWhenPrepared);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            };

            // connect to the Play billing service
            _billingClient.startConnection(stateListener);
        }
    }

    /**
     * Schedules initBilling after the current delay, then doubles the delay up to the 15-minute
     * cap. Delays run 1 s, 2 s, 4 s … 512 s; the next doubling gives 1,024 s, which is capped to
     * 900 s for every later try.
     */
    private void retryBillingServiceConnectionWithExponentialBackoff(final Action actionWhenPrepared) {
        handler.postDelayed(
                ()->initBilling(actionWhenPrepared),
                reconnectMilliseconds
        );
        reconnectMilliseconds = Math.min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }

    /**
     * Needs _billingClient to exist already, and only initBilling creates it; the details arrive
     * asynchronously in handleSkuDetailsResponse along with the same activity.
     */
    public void initSku(final Activity a) {
        List<String> skuList = new ArrayList<> ();
        skuList.add(PRO_VERSION_ITEM_ID);
        List<String> skus = new ArrayList<>(skuList);

        BillingClient billingClient = _billingClient;

        if (billingClient!= null) {
            // query the SKU details of the in-app product
            billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus).setType(BillingClient.SkuType.INAPP).build(),
                    (result, details) -> handleSkuDetailsResponse(a, result, details));
        }
        else {
            FirebaseCrashlytics.getInstance().log("Billing failed 1");
            new ReportClient().sendBillingStatus(3);
            showToast(a, "Service failed 1");
        }
    }

    /**
     * Shows a long toast on the activity's UI thread using the application context, and does
     * nothing when the activity is null.
     */
    private void showToast(final Activity a, final String text) {
        if (a != null) {
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(application, text, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    // проверяем, покупал ли пользователь PRO ранее
    public void queryExistingPurchases(int checkServicesResultCode) {
        // Only a successful setup queries purchases; any other code goes straight to
        // disconnectBilling.
        if (checkServicesResultCode == billingResultOk) {
            Log.e(LOG_TAG, " checkIfUserHadPurchasedPRO 1");
            if (_billingClient != null) {
                Log.e(LOG_TAG, " checkIfUserHadPurchasedPRO 2");
                PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        int responseCode = billingResult.getResponseCode();
                        if (responseCode == billingResultOk) {
                            Log.e(LOG_TAG, " checkIfUserHadPurchasedPRO 3");
                            // Only the first returned purchase is checked. An empty list clears
                            // the pro flag with reason 2, and a failed query leaves the flag as it
                            // was.
                            if (purchases.size() > 0) {
                                Purchase purchase = purchases.get(0);
                                checkPurchase(purchase);
                            } else {
                                application.setUserPro(false, 2, false);
                            }
                        }
                    }
                };
                // The query is asynchronous, so disconnectBilling below runs before this listener
                // fires.
                _billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, purchasesResponseListener);
            } else {
                DebugLogBuffer.appendStat("BCN");
                application.setUserPro(true, 1000, false);
            }
        }

        disconnectBilling();
    }

    /**
     * Takes the first SkuDetails, parses its text as JSON, checks the listing, then rebuilds a
     * SkuDetails from that JSON and launches the purchase flow. Every failure path reports billing
     * status 3, and a launch that returns code 0 reports status 2.
     */
    public void handleSkuDetailsResponse(Activity a, BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        JSONObject itemJson;
        switch (billingResult.getResponseCode()) {
            case billingResultOk:
                if(skuDetailsList != null && skuDetailsList.size() > 0) {
                    Log.e(LOG_TAG, " skuDetailsList " + skuDetailsList);
                    String skuDetailsJson = skuDetailsList.get(0).toString();
                    try {
                        itemJson = new JSONObject(skuDetailsJson);
                    } catch (Exception ex) {
                        // When the text is not plain JSON, only the span from the first { to the
                        // last } inclusive is kept, so any text before or after the object is
                        // dropped.
                        String cutValue = skuDetailsJson.substring(skuDetailsJson.indexOf("{"), skuDetailsJson.lastIndexOf("}") + 1);
                        try {
                            itemJson = new JSONObject(cutValue);
                            skuDetailsJson = cutValue;
                        } catch (Exception ex2) {
                            FirebaseCrashlytics.getInstance().recordException(new Throwable("Billing failed 6.1 (" + cutValue + ")__(" + skuDetailsJson + ")", ex2));
                            // With itemJson null nothing further happens for this response; the
                            // failure is only recorded.
                            itemJson = null;
                            skuDetailsJson = cutValue;
                        }
                    }
                    if (itemJson != null) {
                        try {
                            // The JSON must hold the skuDetailsToken key and match the expected
                            // title and description, or the flow is not launched.
                            if ( itemJson.has(JSON_SKU_TOKEN)) {
                                String description2 = itemJson.getString(JSON_DESCRIPTION);
                                String title2 = itemJson.getString(JSON_TITLE);
                                // Here title2 is the local value read from the JSON, compared
                                // against the field this.title2.
                                boolean same = title2.equals(title) && !title2.equals(this.title2);

                                if (same && description2.equals(description)) {
                                    // title and description match the product
                                }
                                else {
                                    Log.e(LOG_TAG, "OOOPS 2 " + description2 + "  " + title2);
                                    FirebaseCrashlytics.getInstance().log("Billing failed 5, wrong title: " + skuDetailsJson);
                                    new ReportClient().sendBillingStatus(3);
                                    return;
                                }
                            } else {
                                FirebaseCrashlytics.getInstance().log("Billing failed 4, wrong json: " + skuDetailsJson);
                                new ReportClient().sendBillingStatus(3);
                                Log.e(LOG_TAG, "OOOPS 1");
                                return;
                            }
                        }
                        catch(Exception ex) {
                            ex.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(new Throwable("Billing failed 6 (" + skuDetailsJson + ")", ex));
                            new ReportClient().sendBillingStatus(3);
                            return;
                        }
                        // Trims again to the outer braces, which leaves an already trimmed string
                        // unchanged. SkuDetails then parses the result, and invalid JSON throws
                        // into the catch below.
                        String skuDetailsToken = skuDetailsJson.substring(skuDetailsJson.indexOf("{"), skuDetailsJson.lastIndexOf("}") +1);

                        try {
                            BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder();

                            SkuDetails skuDetails = new SkuDetails(skuDetailsToken);
                            billingFlowParamsBuilder.setSkuDetails(skuDetails);

                            BillingFlowParams f = billingFlowParamsBuilder.build();

                            BillingClient billingClient = _billingClient;
                            int responseCode;

                            if (billingClient == null) {
                                // Sets -2 so that the check below also reports a missing client as
                                // a failed launch.
                                responseCode = -2;

                                FirebaseCrashlytics.getInstance().log("Billing failed 8");
                                new ReportClient().sendBillingStatus(3);
                                showToast(a,"Service failed 1");
                            }
                            else {
                                BillingResult billingResult2 = billingClient.launchBillingFlow(a,f);
                                responseCode = billingResult2.getResponseCode();
                            }

                            if (responseCode != billingResultOk) {
                                FirebaseCrashlytics.getInstance().log("Billing failed 9, code: " + responseCode + ", params: " + skuDetailsToken);
                                new ReportClient().sendBillingStatus(3);
                            }
                            else {
                                new ReportClient().sendBillingStatus(2);
                            }
                        }
                        catch (Exception ex) {
                            FirebaseCrashlytics.getInstance().recordException(new Throwable("Billing failed 7", ex));
                            new ReportClient().sendBillingStatus(3);
                            showToast(a, "Wrong json param, while forming sku details");
                        }
                    }
                }
                else {
                    FirebaseCrashlytics.getInstance().log("Billing failed 3, wrong sku");
                    new ReportClient().sendBillingStatus(3);
                }
                break;
            default:
                FirebaseCrashlytics.getInstance().log("Billing failed 2, code: " + billingResult.getResponseCode());
                new ReportClient().sendBillingStatus(3);
                break;
        }
    }

    @Override
    public void checkIfUserHadPurchasedPRO() {
        Log.e(LOG_TAG, " checkIfUserHadPurchasedPRO ");
        // queryExistingPurchases receives the setup result code through the Action interface.
        initBilling(this::queryExistingPurchases);
    }

    @Override
    public boolean checkServices(Activity activity) {
        try {
            // Checks whether the Google Play Store package is installed; a missing package returns
            // false.
            GameApp.getInstance2().getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void launchBillingFlow(Activity activity) {
        // Connects or reuses the client, then passes the setup code to a BillingContext built from
        // this helper and the activity.
        initBilling(new BillingContext(this, activity));
    }

    private void disconnectBilling() {

    }

    /**
     * Callback for initBilling that carries the setup response code, where 0 means the client is
     * ready.
     */
    public interface Action {
        public void act(int code);
    }
}
