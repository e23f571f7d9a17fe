package com.quamenix.kids.reader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import app.core.cache.GameStore;
import app.debugreport.DebugSettings;
import app.wordgame.letters.Chapter;

import com.quamenix.kids.reader.game.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;

import local.SettingsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): runs the app as a device would, with the manifest's GameApp and then HomeActivity,
 * against the settings server stand-in, prints what the home screen shows and saves target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHome {
    @Test
    public void start() throws Exception {
        // music and voice-overs: a device plays any sound file; Robolectric's MediaPlayer needs to be told its length
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SettingsServer server = new SettingsServer("").start();
        DebugSettings.ddUrl = server.settingsUrl();
        DebugSettings.serverUrl = server.receiverUrl();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        System.out.println("billing mode " + GameApp.getInstance2().billingMode + ", chapters " + GameStore.games.size());
        for (Chapter c : GameStore.games) {
            System.out.println("chapter " + c.id + " " + c.thumb + " status " + c.status + " stars " + c.stars);
        }
        View root = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        controller.pause().stop().destroy();
        server.stop();
    }
}
