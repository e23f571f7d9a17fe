/*
 * Runs reporting end to end against a local SettingsServer whose settings answer turns reports on
 * and names the server's own receiver as the report URL. A billing failure before that answer must
 * send nothing, and a screen pause and a billing failure after it must each send one request.
 */
package app.debugreport;

import com.quamenix.kids.reader.GameApp;
import com.quamenix.kids.reader.game.HomeActivity;

import local.SettingsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Reports are off until the settings server's "dd_sd" answer turns them on; then the stats report (2 s after a
 * screen pauses) and the billing status reach the report URL with their event and text.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Test
    public void enabledReportsReachTheServer() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Starts with an empty answer; setConfigLine then sets the line served, with "--"
        // separating "true", the two report names and the receiver URL.
        SettingsServer server = new SettingsServer("").start();
        server.setConfigLine("dd_sd--true--BLNG_DBG DEBUG_STAT--" + server.receiverUrl());
        DebugSettings.ddUrl = server.settingsUrl();
        DebugSettings.serverUrl = server.receiverUrl();
        // disabled: a billing failure (no screen to start the purchase on) sends nothing
        GameApp.getInstance2().launchBilling();

        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The settings answer is handled off the main thread, so this polls for up to 10 s until
        // reports are on.
        for (int i = 0; i < 100 && !DebugSettings.debugEnabled; i++) {
            Thread.sleep(100);
        }
        assertTrue(DebugSettings.debugEnabled);
        home.pause();
        // Waits up to 10 s; since the earlier billing failure sent nothing, the first request is
        // the stats report.
        assertTrue(server.awaitReceived(1, 10000));
        SettingsServer.Request stats = server.getReceived().get(0);
        assertEquals("1", stats.param("rqst"));
        assertTrue(stats.param("message"), stats.param("message").startsWith("_uip:false__"));
        // The message starts with "_uip:false__" and includes the home screen's "HA onPause"
        // entry.
        assertTrue(stats.param("message"), stats.param("message").contains("HA onPause"));

        // The same failing call as before, now with reports on.
        GameApp.getInstance2().launchBilling();
        assertTrue(server.awaitReceived(2, 10000));
        assertEquals("billing", server.getReceived().get(1).param("action"));
        assertEquals("3", server.getReceived().get(1).param("status"));
        // Exactly two requests in all, so the call made while reports were off never sent one,
        // even later.
        assertEquals(2, server.getReceived().size());
        server.stop();
    }
}
