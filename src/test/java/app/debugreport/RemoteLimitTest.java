/*
 * Starts HomeActivity against a local SettingsServer that answers with one config line. It waits
 * until the new free limit reaches the prefs under "flc", then checks the limit in GameStore, the
 * chapter statuses and the lock icons in the chapter grid.
 */
package app.debugreport;

import android.os.Looper;
import android.view.View;

import app.core.cache.GameStore;
import app.core.cache.SettingsPrefs;

import com.quamenix.kids.reader.R;
import com.quamenix.kids.reader.game.HomeActivity;

import java.time.Duration;

import local.SettingsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen asks the settings server; a "dd_sl--5" answer raises the free limit to 5 and opens chapters 4 and 5.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteLimitTest {

    @Test
    public void settingsAnswerRaisesTheLimit() throws Exception {
        // Gives every MediaPlayer source a 1000 ms length so that Robolectric can prepare the home
        // screen's sounds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SettingsServer server = new SettingsServer("dd_sl--5").start();
        // The built-in URLs are https; both are then pointed at the local server.
        assertTrue(DebugSettings.ddUrl.startsWith("https://") && DebugSettings.serverUrl.startsWith("https://"));
        DebugSettings.ddUrl = server.settingsUrl();
        DebugSettings.serverUrl = server.receiverUrl();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The answer arrives off the main thread, so this polls for up to 10 s until "flc" reads 5
        // (3 is the default when unset).
        for (int i = 0; i < 100 && SettingsPrefs.prefs.getInt("flc", 3) != 5; i++) {
            Thread.sleep(100);
        }
        // Runs the main-thread work queued meanwhile, so the grid reflects the new limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // The home screen asked only once.
        assertEquals(1, server.getSettingsRequests().size());
        assertEquals(5, SettingsPrefs.prefs.getInt("flc", 3));
        assertEquals(5, GameStore.freeLimit);
        StringBuilder statuses = new StringBuilder();
        for (int i = 0; i < GameStore.games.size(); i++) {
            statuses.append(GameStore.games.get(i).status);
        }
        // Five chapters open and three locked: the three open on a fresh install, plus 4 and 5.
        assertEquals("11111333", statuses.toString());
        // the grid shows chapter 5 open and chapter 6 locked
        View root = home.getWindow().getDecorView();
        // Grid cells are found by their Chapter tag; index 4 is chapter 5 with its lock hidden,
        // and index 5 is chapter 6 with its lock shown.
        assertEquals(View.GONE, root.findViewWithTag(GameStore.games.get(4)).findViewById(R.id.game_locked).getVisibility());
        assertEquals(View.VISIBLE, root.findViewWithTag(GameStore.games.get(5)).findViewById(R.id.game_locked).getVisibility());
        // the home screen's launch was counted under its tag
        assertEquals(1, SettingsPrefs.prefs.getInt(home.getLogTag(), 0));
        server.stop();
    }
}
