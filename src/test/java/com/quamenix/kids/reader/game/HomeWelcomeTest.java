/*
 * Follows the first-run welcome animation through a pause and a resume. Touch on the root view is
 * blocked while the animation plays. The "was" flag stays false when the animation is cancelled
 * and is set only when it plays to its end. After the end, the activity drops its animView and
 * touch on the root comes back.
 */
package com.quamenix.kids.reader.game;

import app.core.animation.AnimationType;
import app.core.cache.SettingsPrefs;

import com.quamenix.kids.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** First run: HOME_LETS_START_LEARNING blocks touch; a cancel leaves `was` unset and it replays; its end sets `was`. */
@RunWith(RobolectricTestRunner.class)
public class HomeWelcomeTest {
    @Test
    public void firstRunWelcomeSetsWasOnlyOnNormalEnd() throws Exception {
        ActivityController<HomeActivity> controller = HomeScreen.start();
        HomeActivity home = controller.get();
        // 500 ms of idle time lets the welcome animation start before its type is read.
        HomeScreen.idle(500);
        assertEquals(AnimationType.HOME_LETS_START_LEARNING, home.animView.getAnimType());
        assertFalse(home.findViewById(R.id.root).isEnabled()); // touch blocked while it plays

        controller.pause(); // cancels it
        HomeScreen.idle(300);
        // A cancelled welcome must not count as seen, or it would not replay on the next resume.
        assertFalse(SettingsPrefs.prefs.getBoolean("was", false));
        assertTrue(home.findViewById(R.id.root).isEnabled());

        controller.resume(); // plays again
        // Real time passes here as well as looper time before the next idle.
        Thread.sleep(200);
        HomeScreen.idle(500);
        assertEquals(AnimationType.HOME_LETS_START_LEARNING, home.animView.getAnimType());
        assertFalse(SettingsPrefs.prefs.getBoolean("was", false));
        // A further 2500 ms lets the replayed animation reach its normal end, and that end is the
        // only point where "was" becomes true.
        HomeScreen.idle(2500);
        assertTrue(SettingsPrefs.prefs.getBoolean("was", false));
        assertNull(home.animView);
        assertTrue(home.findViewById(R.id.root).isEnabled());
    }
}
