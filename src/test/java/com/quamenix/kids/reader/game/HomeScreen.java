package com.quamenix.kids.reader.game;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.debugreport.DebugSettings;

import com.quamenix.kids.reader.R;

import java.time.Duration;

import local.SettingsServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/** Test helper (not a test): opens the home screen as the start command does and reads what it shows. */
public final class HomeScreen {
    private HomeScreen() {
    }

    /** Starts HomeActivity against a settings server stand-in; animations run in looper time, as on a device. */
    public static ActivityController<HomeActivity> start() throws Exception {
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SettingsServer server = new SettingsServer("").start();
        DebugSettings.ddUrl = server.settingsUrl();
        DebugSettings.serverUrl = server.receiverUrl();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        Thread.sleep(200); // the welcome animation's JSON loads on a background thread
        return controller;
    }

    public static void idle(long ms) {
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Card n (0..5) of the page shown. */
    public static View card(HomeActivity home, int n) {
        ViewGroup rows = home.viewPager.getChildAt(0).findViewById(R.id.parent);
        ViewGroup row = (ViewGroup) rows.getChildAt(n / 3);
        return row.getChildAt(n % 3);
    }

    /** Name of the drawable resource an image shows. */
    public static String image(View image) {
        int id = shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
        return image.getResources().getResourceEntryName(id);
    }
}
