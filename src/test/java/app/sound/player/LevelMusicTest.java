/*
 * Checks that opening the watch screen for chapter 1, the way the mode dialog opens it, starts the
 * chapter's background theme on SoundManager's clip player. It checks the theme's data source,
 * that it loops, and that its volume settles at 0.03 times the stored music volume. Pausing and
 * resuming the activity must pause and restart the clip. awaitMusic is the shared poll, which
 * mixes real sleeps (for the player thread) with main-looper time (for posted callbacks).
 */
package app.sound.player;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import app.cache.audio.AudioDecryptor;
import app.core.cache.GameStore;
import app.core.cache.SettingsPrefs;
import app.debugreport.DebugSettings;

import com.quamenix.kids.reader.GameApp;
import com.quamenix.kids.reader.game.learn.watch.WatchActivity;

import java.io.File;
import java.time.Duration;

import kotlin.Unit;

import local.SettingsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A level screen (watch, opened as the mode dialog opens it) loops its chapter's theme at the music volume; pause pauses it. */
@RunWith(RobolectricTestRunner.class)
public class LevelMusicTest {
    /**
     * Polls at most 150 times, each round sleeping 10 ms of real time and advancing the main
     * looper 20 ms, so it gives up after roughly 1.5 s of wall time and 3 s of looper time. It
     * re-reads clipPlayer each round because the player can be replaced.
     */
    static ShadowMediaPlayer awaitMusic(State state) throws Exception {
        for (int i = 0; i < 150; i++) {
            MediaPlayer clip = SoundManager.clipPlayer;
            if (clip != null && shadowOf(clip).getState() == state) {
                return shadowOf(clip);
            }
            Thread.sleep(10); // the player thread prepares it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        throw new AssertionError("music never " + state);
    }

    @Test
    public void resumeLoopsTheThemeAndPausePausesIt() throws Exception {
        // Every data source reports a 1000 ms duration with no preparation delay, so the shadow
        // player can prepare any audio file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The server starts with an empty config, and its URLs must be in DebugSettings before the
        // activity is built.
        SettingsServer server = new SettingsServer("").start();
        DebugSettings.ddUrl = server.settingsUrl();
        DebugSettings.serverUrl = server.receiverUrl();
        SettingsPrefs.prefs.edit().putFloat("mv", 0.5f).apply(); // as the music slider stores it
        Intent intent = new Intent(GameApp.getInstance2(), WatchActivity.class).putExtra("loadlevel", 1);
        ActivityController<WatchActivity> watch = Robolectric.buildActivity(WatchActivity.class, intent).setup();

        ShadowMediaPlayer music = awaitMusic(State.STARTED);
        File[] copy = new File[1];
        // Asks for the same asset again to learn the path of its plain copy, which must be exactly
        // what the player was given.
        AudioDecryptor.INSTANCE.loadAudio("game/sound_level_background_" + GameStore.INSTANCE.findGameById(1).theme,
            (file, path) -> { copy[0] = file; return Unit.INSTANCE; });
        assertEquals(DataSource.toDataSource(copy[0].getPath()), music.getDataSource());
        assertTrue(SoundManager.clipPlayer.isLooping());
        // Up to 100 rounds wait for the intro ducking to end; the target is 0.03 × 0.5 = 0.015.
        for (int i = 0; i < 100 && music.getLeftVolume() != 0.03f * 0.5f; i++) {
            Thread.sleep(10); // lowered under the watch intro, then back up
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(0.03f * 0.5f, music.getLeftVolume(), 1e-6f);

        watch.pause();
        awaitMusic(State.PAUSED);
        watch.resume();
        awaitMusic(State.STARTED);
        watch.pause().stop().destroy();
        server.stop();
    }
}
