/*
 * Base type for the billing back end: getInstance builds the concrete subclass by reflection from
 * a class name in this package, and callers then drive billing only through the abstract methods.
 * When the class cannot be loaded or built, the failure is logged, reported with billing status 3
 * and noted in Crashlytics, and null is returned, so every caller must handle a null instance.
 */
package com.quamenix.kids.reader.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import app.debugreport.ReportClient;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class AbstractBillingClient {

    public static final int PURCHASE_REQUEST_CODE = 6666;
    public static final int SERVICE_LOGIN_REQUEST_CODE = 6667;
    public String LOG_TAG = AbstractBillingClient.class.getSimpleName();

    public static AbstractBillingClient getInstance() {
        // The simple name is resolved against this class's own package, so the subclass must live
        // beside this class under exactly that name; renaming or moving it makes this return null.
        AbstractBillingClient instance = AbstractBillingClient.getInstanceViaReflection("AndroidBillingHelper");

        return instance;
    }

    private static AbstractBillingClient getInstanceViaReflection(String name)
    {
        AbstractBillingClient instance = null;
        try {
            String fullname = AbstractBillingClient.class.getPackage().getName() + "." + name;
            // The class needs a no-argument constructor callable from here; any exception,
            // including a ClassCastException when the class does not extend this one, lands in the
            // catch below.
            instance = (AbstractBillingClient) Class.forName(fullname).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("AAAAAAAAAAA", " REFLECTION FOR: " + String.valueOf(AbstractBillingClient.class));
            Log.e("AAAAAAAAAAA", " REFLECTION FOR: " + String.valueOf(AbstractBillingClient.class.getPackage()));
            Log.e("AAAAAAAAAAA", " REFLECTION FOR: " + String.valueOf(AbstractBillingClient.class.getSimpleName()));
            Log.e("AAAAAAAAAAA", " REFLECTION FOR: " + String.valueOf(AbstractBillingClient.class.getCanonicalName()));
            Log.e("AAAAAAAAAAA", " REFLECTION FOR: " + String.valueOf(AbstractBillingClient.class.getName()));
            Log.e("AAAAAAAAAAA", " REFLECTION FOR: " + String.valueOf(AbstractBillingClient.class.getClassLoader().toString()));
            String canonicalName = AbstractBillingClient.class.getPackage().getName() + "." + name;
            Log.e("AAAAAAAAAAA", " REFLECTION FOR: " + canonicalName);
            Log.e("AAAAAAAAAAA", " " + e.getClass().getSimpleName() + "    " + e.getLocalizedMessage());
            new ReportClient().sendBillingStatus(3);
            FirebaseCrashlytics.getInstance().log("Billing REFLECTION ERROR: " + AbstractBillingClient.class.getPackage().getName() + "." + "|" + name);
        }

        return instance;
    }

    /**
     * A no-op by default, so subclasses that don't need activity results can leave it alone.
     */
    public void processResultIntent(int requestCode, int resultCode, Intent intent) { }

    public abstract void launchBillingFlow(Activity activity);
    public abstract boolean checkServices(Activity activity);

    public abstract void checkIfUserHadPurchasedPRO();
}
