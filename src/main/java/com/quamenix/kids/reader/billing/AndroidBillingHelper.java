package com.quamenix.kids.reader.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import app.debugreport.DebugLogBuffer;
import app.debugreport.ReportClient;

import c.b.a.a.a;
import c.b.a.a.c_2;
import c.b.a.a.d_2;
import c.b.a.a.e_2;
import c.b.a.a.f_2;
import c.b.a.a.g;
import c.b.a.a.h;
import c.b.a.a.i;
import c.b.a.a.j;
import c.b.a.a.n;
import c.b.a.a.o;
import c.b.a.a.p;
import c.b.a.a.q;
import c.b.a.a.r;
import c.b.a.a.s;
import c.b.a.a.t;
import c.b.a.a.v;
import c.b.a.a.x;
import c.b.a.a.y;
import c.c.a.b.f.e.l;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quamenix.kids.reader.GameApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AndroidBillingHelper extends AbstractBillingClient {

    public static final int billingResultOk = 0;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final String LOG_TAG = "GGGGGGGGGGGGG";

    private c_2 _billingClient;
    GameApp application;

    private final String CODE = "CODE : ";
    private final String ACTION_LAUNCH = "  lf";
    private final String ACTION_CHECK = "  ch";

    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;

    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1L * 1000L;
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 1000L * 60L * 15L; // 15 min

    private final String title = "comprar acceso ilimitado (Les\u00edlabra - ense\u00f1a a tus hijos a leer)";
    private final String title2 = "comprar acceso ilimitado (todos los niveles) (Les\u00edlabra - aprender a leer)";
    private final String description = "obtener un acceso por todos niveles y temas sin l\u00edmites";

    private final String JSON_SKU_TOKEN = "skuDetailsToken";
    private final String JSON_TITLE = "title";
    private final String JSON_DESCRIPTION = "description";

    private String PRO_VERSION_ITEM_ID = "lesilabra.accesso.ilimitado";

    public AndroidBillingHelper() {
        application = GameApp.getInstance2();
    }

    public i purchasesUpdatedListener =
            new i() {
                @Override
                public void onPurchasesUpdated(g billingResult,
                                               List<Purchase> purchases) {
                    int responseCode = billingResult.a;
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
                        case 7: // item already owned
                            DebugLogBuffer.appendStat("IOW");
                            application.setUserPro(true, 3, false);
                            disconnectBilling();
                            break;
                        default:
                            disconnectBilling();
                            break;
                    }

                }
            };

    final void checkPurchase(final Purchase purchase){

        if (purchase != null &&
                purchase.c.optString("packageName").equals(application.getPackageName()) &&
                purchase.toString().contains(PRO_VERSION_ITEM_ID)
        ){
            DebugLogBuffer.appendStat(Base64.encodeToString(purchase.c.optString("orderId").getBytes(), Base64.URL_SAFE));
            // purchase state 4 marks a pending purchase
            boolean hasPurchaseInAppPending = purchase.c.optInt("purchaseState", 1) == 4;
            if (hasPurchaseInAppPending && System.currentTimeMillis() - purchase.c.optLong("purchaseTime") < 1000 * 60 * 60 * 24 * 3) {
                application.setUserPro(true, 111, false);
            }
            else {
                if (purchase.c.optInt("purchaseState", 1) != 4) {
                    if (!purchase.c.optBoolean("acknowledged", true)) {
                        JSONObject purchaseJson = purchase.c;
                        String token = purchaseJson.optString("token", purchaseJson.optString("purchaseToken"));
                        if (token == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        }
                        a params = new a();
                        params.a = token;
                        c_2 billingClient = _billingClient;
                        d_2 client = (d_2)billingClient;
                        // the acknowledgement result is ignored
                        if (!client.a()) {
                            g billingResult = o.l;
                        } else {
                            if (TextUtils.isEmpty(params.a)) {
                                c.c.a.b.f.e.a.f("BillingClient", "Please provide a valid purchase token.");
                                g billingResult = o.i;
                            } else if (!client.k) {
                                g billingResult = o.b;
                            } else if (client.f(new t(client, params, result -> { }), 30000L,
                                    new s(result -> { }), client.c()) == null) {
                                g billingResult = client.e();
                            }
                        }
                    }

                    application.setUserPro(true, 1, true);
                }
            }
        }
        else {
            application.setUserPro(false, 50, false);
        }
    }

    private void initBilling(final Action actionWhenPrepared) {
        if (_billingClient == null) {
            GameApp appContext = application;
            i listener = purchasesUpdatedListener;
            if (appContext == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            _billingClient = new d_2(null, true, appContext, listener);
        }
        if(_billingClient.a()) {
            actionWhenPrepared.act(billingResultOk);
        }
        else {
            e_2 stateListener = new e_2() {
                @Override
                public void onBillingSetupFinished(g billingResult) {
                    actionWhenPrepared.act(billingResult.a);
                    Log.e(LOG_TAG, "on billing setup finished " + billingResult.a + "   " + billingResult.b);

                    switch(billingResult.a) {
                        case billingResultOk:
                            // Стандартный случай - сервис подключился, поэтому мы сбрасываем экспоненциальную задержку
                            reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
                            break;
                        case 2:
                        case 3:
                            FirebaseCrashlytics.getInstance().log("Billing unavailable(1) code:" + billingResult.a);
                            new ReportClient().sendBillingStatus(3);
                            break;
                        default:
                            FirebaseCrashlytics.getInstance().log("Billing unavailable(2) code:" + billingResult.a);
                            // try to connect again later
                            retryBillingServiceConnectionWithExponentialBackoff(actionWhenPrepared);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            };

            // connect to the Play billing service
            d_2 client = (d_2) _billingClient;
            if (client.a()) {
                c.c.a.b.f.e.a.e("BillingClient", "Service connection is valid. No need to re-initialize.");
                stateListener.onBillingSetupFinished(o.k);
            } else if (client.a_4 == 1) {
                c.c.a.b.f.e.a.f("BillingClient",
                        "Client is already in the process of connecting to billing service.");
                stateListener.onBillingSetupFinished(o.d);
            } else if (client.a_4 == 3) {
                c.c.a.b.f.e.a.f("BillingClient",
                        "Client was already closed and can't be reused. Please create another instance.");
                stateListener.onBillingSetupFinished(o.l);
            } else {
                client.a_4 = 1;
                r broadcastManager = client.d;
                q receiver = broadcastManager.b;
                Context context = broadcastManager.a;
                IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                if (!receiver.b) {
                    context.registerReceiver(receiver.c_4.b, filter);
                    receiver.b = true;
                }
                c.c.a.b.f.e.a.e("BillingClient", "Starting in-app billing setup.");
                client.g = new n(client, stateListener);
                Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                intent.setPackage("com.android.vending");
                List<ResolveInfo> services = client.e.getPackageManager().queryIntentServices(intent, 0);
                if (services != null && !services.isEmpty()) {
                    ServiceInfo serviceInfo = services.get(0).serviceInfo;
                    if (serviceInfo != null) {
                        String packageName = serviceInfo.packageName;
                        String name = serviceInfo.name;
                        if ("com.android.vending".equals(packageName) && name != null) {
                            ComponentName component = new ComponentName(packageName, name);
                            Intent explicitIntent = new Intent(intent);
                            explicitIntent.setComponent(component);
                            explicitIntent.putExtra("playBillingLibraryVersion", client.b);
                            if (client.e.bindService(explicitIntent, client.g, Context.BIND_AUTO_CREATE)) {
                                c.c.a.b.f.e.a.e("BillingClient", "Service was bonded successfully.");
                                return;
                            }
                            c.c.a.b.f.e.a.f("BillingClient", "Connection to Billing service is blocked.");
                        } else {
                            c.c.a.b.f.e.a.f("BillingClient", "The device doesn't have valid Play Store.");
                        }
                    }
                }
                client.a_4 = 0;
                c.c.a.b.f.e.a.e("BillingClient", "Billing service unavailable on device.");
                stateListener.onBillingSetupFinished(o.c);
            }
        }
    }

    private void retryBillingServiceConnectionWithExponentialBackoff(final Action actionWhenPrepared) {
        handler.postDelayed(
                ()->initBilling(actionWhenPrepared),
                reconnectMilliseconds
        );
        reconnectMilliseconds = Math.min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }

    private void initSku(final Activity a) {
        List<String> skuList = new ArrayList<> ();
        skuList.add(PRO_VERSION_ITEM_ID);
        List<String> skus = new ArrayList<>(skuList);

        c_2 billingClient = _billingClient;

        if (billingClient!= null) {
            // query the SKU details of the in-app product
            d_2 client = (d_2) billingClient;
            if (!client.a()) {
                handleSkuDetailsResponse(a, o.l, null);
            } else if (TextUtils.isEmpty("inapp")) {
                c.c.a.b.f.e.a.f("BillingClient", "Please fix the input params. SKU type can't be empty.");
                handleSkuDetailsResponse(a, o.f, null);
            } else {
                ArrayList<p> skuParams = new ArrayList<>();
                for (String sku : skus) {
                    if (TextUtils.isEmpty(sku)) {
                        throw new IllegalArgumentException("SKU must be set.");
                    }
                    skuParams.add(new p(sku));
                }
                if (client.f(new v(client, "inapp", skuParams,
                                (result, details) -> handleSkuDetailsResponse(a, result, details)),
                        30000L,
                        new y((result, details) -> handleSkuDetailsResponse(a, result, details)),
                        client.c()) == null) {
                    handleSkuDetailsResponse(a, client.e(), null);
                }
            }
        }
        else {
            FirebaseCrashlytics.getInstance().log("Billing failed 1");
            new ReportClient().sendBillingStatus(3);
            showToast(a, "Service failed 1");
        }
    }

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
        if (checkServicesResultCode == billingResultOk) {
            Log.e(LOG_TAG, " checkIfUserHadPurchasedPRO 1");
            if (_billingClient != null) {
                Log.e(LOG_TAG, " checkIfUserHadPurchasedPRO 2");
                h purchasesResponseListener = new h() {
                    @Override
                    public void onQueryPurchasesResponse(g billingResult, List<Purchase> purchases) {
                        int responseCode = billingResult.a;
                        if (responseCode == billingResultOk) {
                            Log.e(LOG_TAG, " checkIfUserHadPurchasedPRO 3");
                            if (purchases.size() > 0) {
                                Purchase purchase = purchases.get(0);
                                checkPurchase(purchase);
                            } else {
                                application.setUserPro(false, 2, false);
                            }
                        }
                    }
                };
                d_2 client = (d_2) _billingClient;
                if (!client.a()) {
                    purchasesResponseListener.onQueryPurchasesResponse(o.l, (List) l.m);
                } else if (TextUtils.isEmpty("inapp")) {
                    c.c.a.b.f.e.a.f("BillingClient", "Please provide a valid SKU type.");
                    purchasesResponseListener.onQueryPurchasesResponse(o.f, (List) l.m);
                } else if (client.f(new j(client, "inapp", purchasesResponseListener), 30000L,
                        new x(purchasesResponseListener), client.c()) == null) {
                    purchasesResponseListener.onQueryPurchasesResponse(client.e(), (List) l.m);
                }
            } else {
                DebugLogBuffer.appendStat("BCN");
                application.setUserPro(true, 1000, false);
            }
        }

        disconnectBilling();
    }

    public void handleSkuDetailsResponse(Activity a, g billingResult, List<SkuDetails> skuDetailsList) {
        JSONObject itemJson;
        switch (billingResult.a) {
            case billingResultOk:
                if(skuDetailsList != null && skuDetailsList.size() > 0) {
                    Log.e(LOG_TAG, " skuDetailsList " + skuDetailsList);
                    String skuDetailsJson = skuDetailsList.get(0).toString();
                    try {
                        itemJson = new JSONObject(skuDetailsJson);
                    } catch (Exception ex) {
                        String cutValue = skuDetailsJson.substring(skuDetailsJson.indexOf("{"), skuDetailsJson.lastIndexOf("}") + 1);
                        try {
                            itemJson = new JSONObject(cutValue);
                            skuDetailsJson = cutValue;
                        } catch (Exception ex2) {
                            FirebaseCrashlytics.getInstance().recordException(new Throwable("Billing failed 6.1 (" + cutValue + ")__(" + skuDetailsJson + ")", ex2));
                            itemJson = null;
                            skuDetailsJson = cutValue;
                        }
                    }
                    if (itemJson != null) {
                        try {
                            if ( itemJson.has(JSON_SKU_TOKEN)) {
                                String description2 = itemJson.getString(JSON_DESCRIPTION);
                                String title2 = itemJson.getString(JSON_TITLE);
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
                        }
                        String skuDetailsToken = skuDetailsJson.substring(skuDetailsJson.indexOf("{"), skuDetailsJson.indexOf("}") +1);

                        try {
                            f_2.a billingFlowParamsBuilder = new f_2.a();

                            SkuDetails skuDetails = new SkuDetails(skuDetailsToken);
                            ArrayList<SkuDetails> skuDetailsList2 = new ArrayList<>();
                            skuDetailsList2.add(skuDetails);
                            billingFlowParamsBuilder.a = skuDetailsList2;

                            f_2 f = billingFlowParamsBuilder.a();

                            c_2 billingClient = _billingClient;
                            int responseCode;

                            if (billingClient == null) {
                                responseCode = -2;

                                FirebaseCrashlytics.getInstance().log("Billing failed 8");
                                new ReportClient().sendBillingStatus(3);
                                showToast(a,"Service failed 1");
                            }
                            else {
                                g billingResult2 = billingClient.b(a,f);
                                responseCode = billingResult2.a;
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
                FirebaseCrashlytics.getInstance().log("Billing failed 2, code: " + billingResult.a);
                new ReportClient().sendBillingStatus(3);
                break;
        }
    }

    @Override
    public void checkIfUserHadPurchasedPRO() {
        Log.e(LOG_TAG, " checkIfUserHadPurchasedPRO ");
        initBilling(this::queryExistingPurchases);
    }

    @Override
    public boolean checkServices(Activity activity) {
        try {
            GameApp.getInstance2().getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void launchBillingFlow(Activity activity) {
        initBilling(code -> {
            if (code == billingResultOk) {
                initSku(activity);
            }
        });
    }

    private void disconnectBilling() {

    }

    public interface Action {
        public void act(int code);
    }
}
