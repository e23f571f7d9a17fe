/*
 * Application subclass holding app-wide state: the static instance, the billing client and mode,
 * the pro flag, the current timed activity and a stats timer. onCreate sets the instance and
 * invokes a signature logger for SHA256 and SHA1. It then picks a billing mode from the install
 * time or preferences and loads chapters from the games asset. Next it overlays saved progress
 * from preferences, then queues icon loads and starts the drawable loader and the native bitmap
 * library. Activities register through setCurrentActivity, which launchBilling and
 * refreshHomeAdapter read later.
 */
package com.quamenix.kids.reader;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import app.core.SignatureLogger;
import app.core.cache.GameStore;
import app.core.cache.SettingsPrefs;
import app.debugreport.DebugLogBuffer;
import app.debugreport.ReportClient;
import app.game.screen.TimedActivity;
import app.ui.DrawableLoader;
import app.util.ActivityHelper;
import app.wordgame.letters.Chapter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.quamenix.kids.reader.billing.AbstractBillingClient;
import com.quamenix.kids.reader.game.HomeActivity;
import com.quamenix.kids.reader.utils.BitmapProcessing;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GameApp extends Application {

    public static final GameApp getInstance2() {
        // Null until onCreate assigns it.
        return GameApp.instance;
    }

    public static GameApp instance;
    /**
     * Starts at 1; onCreate replaces it with 0 for early installs or with the saved blngmd
     * preference.
     */
    public int billingMode = 1;
    public boolean userPro;
    public AbstractBillingClient billingClient;
    public TimedActivity currentActivity;
    /**
     * Each false call to updateStatsTimer cancels and replaces it, and each true call cancels and
     * clears it, so at most one report task is pending.
     */
    public Timer timer;

    /**
     * True on any non-tablet, and on tablets only when density is at least 1.5. For example, a
     * tablet at density 1.0 gives false and one at 2.0 gives true.
     */
    public final boolean needsLargeLayout() {
        return !getResources().getBoolean(R.bool.is_tablet)
                || getResources().getDisplayMetrics().density >= 1.5F;
    }

    public final void launchBilling() {
        DebugLogBuffer.INSTANCE.appendLog("GA: launchBillingFlow");
        TimedActivity activity = currentActivity;
        // With no registered activity, the flow is skipped and the failure goes to Crashlytics and
        // to a billing status report with code 3.
        if (activity != null) {
            billingClient.launchBillingFlow(activity);
        }
        else {
            FirebaseCrashlytics.getInstance().log("BILLING error activity null");
            new ReportClient().sendBillingStatus(3);
        }
    }

    public final void setCurrentActivity(TimedActivity aty) {
        // Launch counts are bumped per activity log tag on each registration; null clears the
        // current activity without counting.
        if (aty != null) {
            SettingsPrefs.INSTANCE
                    .incrementLaunchCount(aty.getLogTag());
        }
        currentActivity = aty;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Takes a nullable Boolean. True cancels any pending report, false logs the stats buffer and
     * schedules a report 2000 ms later, and null does nothing.
     */
    public final void updateStatsTimer(Boolean resumed) {
        if (Boolean.TRUE.equals(resumed)) {
            if (timer != null) {
                timer.cancel();
            }
            timer = null;
        }
        else if (Boolean.FALSE.equals(resumed)) {
            ActivityHelper.log(this, "MSG: " + DebugLogBuffer.statBuffer.toString(), null);
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            // The stats buffer is read when the task runs, not when it is scheduled. If the
            // package lookup fails, the date part stays empty.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    String date = "";
                    try {
                        long firstInstallTime = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
                        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                        date = formatter.format(new Date(firstInstallTime));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    new ReportClient().reportEvent(1,
                            "uip:" + userPro + "__"
                                    + date + "__"
                                    + DebugLogBuffer.statBuffer.toString());
                }
            }, 2000);
        }
    }

    /**
     * caller only appears in the log. Persisting happens only when userPro and persist are both
     * true; then setOfflineAdsAllowed gets true and the home list is refreshed.
     */
    public final void setUserPro(boolean userPro, int caller, boolean persist) {
        Log.e("<<<<<<<<", "setUserPro " + userPro + "    caller " + caller);
        this.userPro = userPro;
        if (this.userPro && persist) {
            SettingsPrefs.INSTANCE.setOfflineAdsAllowed(persist);
            refreshHomeAdapter();
        }
    }

    /**
     * Recomputes game state, then checks every 100 ms on the main thread whether a HomeActivity is
     * current. Once it is, the pager adapter, if present, is notified and polling stops. While
     * another activity is current, the runnable keeps reposting itself.
     */
    public final void refreshHomeAdapter() {
        GameStore.INSTANCE.adjustGames();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HomeActivity home = null;
                if (currentActivity instanceof HomeActivity) {
                    home = (HomeActivity)currentActivity;
                }
                if (home != null) {
                    if (home.viewPager != null) {
                        RecyclerView.Adapter<?> adapter = home.viewPager.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // retry until the home screen is the current activity
                    handler.postDelayed(this, 100);
                }
            }
        }, 100);
    }

    @Override
    public void onCreate() {
        try {
            super.onCreate();
            Log.e(GameApp.class.getName(), "onCreate !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            // Set right after super.onCreate because later steps, including the asset read below,
            // go through instance.
            GameApp.instance = this;

            SignatureLogger sl = new SignatureLogger(this);
            sl.invoke("SHA256");
            sl.invoke("SHA1");

            billingClient = AbstractBillingClient.getInstance();

            if ("android_build".equals("android")) {
                billingClient.checkIfUserHadPurchasedPRO();
            }

            // installs made before this date run with billing mode 0
            boolean x = false;
            try {
                long firstInstallTime = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
                // The cutoff is parsed as local midnight in the default time zone. A lookup or
                // parse failure leaves x false, so the saved preference decides.
                SimpleDateFormat output = new SimpleDateFormat("dd-M-yyyy", Locale.getDefault());
                Date d1 = output.parse("15-4-2021");
                ActivityHelper.log(SettingsPrefs.INSTANCE, "DATE " + d1.getTime() + "  " + firstInstallTime, null);
                if (d1.getTime() > firstInstallTime) {
                    x = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Early installs are fixed at mode 0; others read blngmd from preferences, with 1 when
            // it is absent.
            billingMode = x ? 0
                    : SettingsPrefs.prefs.getInt("blngmd", 1);
            Log.e("<<<<<<<<", " >>>> billingMode " + billingMode);

            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            GameStore gameStore = GameStore.INSTANCE;
            // The asset is read fully as UTF-8 in 8192-char chunks. It must be a JSON object whose
            // games array holds one entry per chapter.
            InputStream stream = instance.getAssets().open("games");
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8), 8192);
            StringWriter writer = new StringWriter();
            char[] buffer = new char[8192];
            for (int read = reader.read(buffer); read >= 0; read = reader.read(buffer)) {
                writer.write(buffer, 0, read);
            }
            reader.close();
            String string = writer.toString();
            JSONArray gamesArray = new JSONObject(string).getJSONArray("games");
            int n = gamesArray.length();
            for (int i = 0; i < n; i++) {
                // Chapters are added in file order, and the saved progress below is matched to
                // them by that position.
                GameStore.games.add(new Chapter(gamesArray.getJSONObject(i)));
            }
            try {
                Gson gson = new Gson();
                // Entry i of the saved array updates chapter i. If reading or applying fails, the
                // catch unlocks the free chapters instead; entries already applied stay applied.
                String levelString = SettingsPrefs.prefs.getString("gmscnf", "");
                ArrayList actualLevels = gson.fromJson(levelString != null ? levelString : "", ArrayList.class);

                for (int i = 0, size = actualLevels.size(); i < size; i++) {
                    Chapter chapter = GameStore.games
                            .get(i);
                    Chapter save = new Gson()
                            .fromJson(gson.toJson(actualLevels.get(i)), Chapter.class);
                    chapter.updateFromSave(save);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Unlocks the first freeLimit chapters, capped at the list size. For example,
                // freeLimit 5 with 3 chapters unlocks all 3.
                int limit = GameStore.freeLimit;
                for (int i = 0; i < limit && i < GameStore.games.size(); i++) {
                    GameStore.games.get(i).markUnlocked();
                }
            }
            gameStore.adjustGames();
            // queue the level icons for loading
            for (Chapter chapter : GameStore.games) {
                // Each icon path is "assets/ic_" plus the chapter thumb, and every task is queued
                // before loaderThread is started.
                DrawableLoader.taskQueue.put(new DrawableLoader.LoadTask(0L, "assets/" + "ic_" + chapter.thumb, null, 5));
            }
            DrawableLoader.loaderThread.start();
            // timeoutChecker first runs 1000 ms later on the loader's main handler.
            DrawableLoader.mainHandler.postDelayed(DrawableLoader.timeoutChecker, 1000L);
            if ("android_build".equals("huawei")) {
                try {
                    Class<?> klass = Class.forName("com.quamenix.kids.reader.billing.HuaweiWrapper");
                    Method init = klass.getDeclaredMethod("initConnectServiceConfig", Context.class);
                    init.invoke(klass, instance);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            BitmapProcessing.INSTANCE.loadNativeLibrary();
        } catch (Throwable thrown) {
            // Any failure, checked or not, leaves onCreate as the same throwable, not wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows any throwable, checked ones included, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so no ClassCastException occurs. The declared return
        // value is never produced, which lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
