package app.ui.dialog;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.debugreport.DebugSettings;
import app.wordgame.letters.Chapter;

import com.quamenix.kids.reader.game.HomeActivity;

import java.time.Duration;

import local.SettingsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/** Opens the home screen as a device with the Play Store would, against the settings server stand-in. */
final class HomeScreen {
    static SettingsServer server;

    static HomeActivity start() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        server = new SettingsServer("").start();
        // billing reports (BLNG_DBG) go to the stand-in's receiver
        server.setConfigLine("dd_sd--true--BLNG_DBG--" + server.receiverUrl());
        DebugSettings.ddUrl = server.settingsUrl();
        DebugSettings.serverUrl = server.receiverUrl();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(2000);
        // the config request runs on its own thread
        for (int i = 0; i < 100 && !DebugSettings.debugEnabled; i++) Thread.sleep(50);
        return home;
    }

    static void idle(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Taps the chapter's card on the current page (the grid drops taps within 1 s of the last one). */
    static Dialog tapCard(HomeActivity home, int chapterId) throws Exception {
        Thread.sleep(1000);
        View card = find(home.viewPager, chapterId);
        card.performClick();
        idle(300);
        return ShadowDialog.getLatestDialog();
    }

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

    static Dialog tapHelp(HomeActivity home) {
        home.findViewById(com.quamenix.kids.reader.R.id.btn_help).performClick();
        idle(500);
        return ShadowDialog.getLatestDialog();
    }

    /** Answers the dialog's "a + b" gate with a + b + delta. */
    static void answerGate(Dialog d, int delta) {
        String[] ab = ((android.widget.TextView) d.findViewById(com.quamenix.kids.reader.R.id.text_verify)).getText().toString().split(" \\+ ");
        android.widget.EditText answer = d.findViewById(com.quamenix.kids.reader.R.id.verify_answer);
        answer.setError(null);
        answer.setText(String.valueOf(Integer.parseInt(ab[0]) + Integer.parseInt(ab[1]) + delta));
        d.findViewById(com.quamenix.kids.reader.R.id.btn_commit).performClick();
    }
}
