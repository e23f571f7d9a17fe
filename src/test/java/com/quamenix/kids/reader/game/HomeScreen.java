/*
 * Shared helpers for the Robolectric UI tests. start and startWithStore point DebugSettings at a
 * fresh SettingsServer kept in the static server field, and each test must stop it. They then
 * build HomeActivity with frames run in looper time. Later helpers act on the built screen: idle
 * advances the main looper, card and find locate cards, and image names an ImageView's resource.
 * tapCard, tapHelp and answerGate tap and return the latest dialog or submit the gate.
 */
package com.quamenix.kids.reader.game;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.debugreport.DebugSettings;
import app.wordgame.letters.Chapter;

import com.quamenix.kids.reader.R;

import java.time.Duration;

import local.SettingsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/** Test helper (not a test): opens the home screen as the start command does and reads what it shows. */
public final class HomeScreen {
    /**
     * Replaced on every open call; tests stop the instance they started.
     */
    public static SettingsServer server;

    private HomeScreen() {
    }

    /** Starts HomeActivity against a settings server stand-in; animations run in looper time, as on a device. */
    public static ActivityController<HomeActivity> start() throws Exception {
        // A paused choreographer runs frame callbacks only as looper time advances, so idle drives
        // animations.
        ShadowChoreographer.setPaused(true);
        ActivityController<HomeActivity> controller = open(false);
        Thread.sleep(200); // the welcome animation's JSON loads on a background thread
        return controller;
    }

    /**
     * Starts HomeActivity as a device with the Play Store would, billing reports (BLNG_DBG) going to the stand-in's
     * receiver, and waits for that config.
     */
    public static HomeActivity startWithStore() throws Exception {
        playStore();
        HomeActivity home = open(true).get();
        idle(2000);
        // the config request runs on its own thread
        for (int i = 0; i < 100 && !DebugSettings.debugEnabled; i++) Thread.sleep(50);
        return home;
    }

    /** Installs the Play Store app. */
    public static void playStore() {
        // Only the package name is set; installing it is enough for the package manager to report
        // the store app as installed.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
    }

    private static ActivityController<HomeActivity> open(boolean billingReports) throws Exception {
        // Every data source reports a 1000 ms duration, so the shadow media player can prepare any
        // sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        server = new SettingsServer("").start();
        if (billingReports) {
            // The config line turns debug reports on with the BLNG_DBG key and sends them to this
            // server's receiver.
            server.setConfigLine("dd_sd--true--BLNG_DBG--" + server.receiverUrl());
        }
        DebugSettings.ddUrl = server.settingsUrl();
        DebugSettings.serverUrl = server.receiverUrl();
        // setup runs the full create, start, resume and visible sequence.
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    public static void idle(long ms) {
        // Steps of 20 ms round a partial step up, so idle(30) advances 40 ms.
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Card n (0..5) of the page shown. */
    public static View card(HomeActivity home, int n) {
        // Cards sit three to a row, so n = 4 is row 1, column 1.
        ViewGroup rows = home.viewPager.getChildAt(0).findViewById(R.id.parent);
        ViewGroup row = (ViewGroup) rows.getChildAt(n / 3);
        return row.getChildAt(n % 3);
    }

    /** Name of the drawable resource an image shows. */
    public static String image(View image) {
        // The view must be an ImageView whose drawable was created from a resource id.
        int id = shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
        return image.getResources().getResourceEntryName(id);
    }

    /** Taps the chapter's card on the current page (the grid drops taps within 1 s of the last one). */
    public static Dialog tapCard(HomeActivity home, int chapterId) throws Exception {
        // The sleep is real time, because the grid times taps by the wall clock.
        Thread.sleep(1000);
        View card = find(home.viewPager, chapterId);
        card.performClick();
        idle(300);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Searches the tree depth-first for the first view tagged with that chapter id; if none
     * matches it returns null, and tapCard's click then throws.
     */
    private static View find(View v, int chapterId) {
        if (v.getTag() instanceof Chapter && ((Chapter) v.getTag()).id == chapterId) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), chapterId);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static Dialog tapHelp(HomeActivity home) {
        home.findViewById(R.id.btn_help).performClick();
        idle(500);
        return ShadowDialog.getLatestDialog();
    }

    /** Answers the dialog's "a + b" gate with a + b + delta. */
    public static void answerGate(Dialog d, int delta) {
        // The gate text must read exactly "a + b"; for "3 + 4" with delta 1 the answer typed is 8.
        String[] ab = ((TextView) d.findViewById(R.id.text_verify)).getText().toString().split(" \\+ ");
        EditText answer = d.findViewById(R.id.verify_answer);
        answer.setError(null);
        answer.setText(String.valueOf(Integer.parseInt(ab[0]) + Integer.parseInt(ab[1]) + delta));
        // Submits through the commit button; the dialog decides right or wrong from the typed
        // text.
        d.findViewById(R.id.btn_commit).performClick();
    }
}
