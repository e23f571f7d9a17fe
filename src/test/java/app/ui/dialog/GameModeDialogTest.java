/*
 * Checks the mode chooser that a card tap opens. Play and Watch start their activities for result
 * with code 111, Test with 121, each carrying the chapter id as "loadlevel", and each closes the
 * dialog. On chapter 1, whose play is not done, the first Test tap only shows the collect-stars
 * hint inside the dialog. The next tap opens the test. check reads and consumes the next
 * started-for-result intent from the home activity.
 */
package app.ui.dialog;

import android.app.Dialog;

import app.core.animation.AnimationType;

import com.quamenix.kids.reader.R;
import com.quamenix.kids.reader.game.HomeActivity;
import com.quamenix.kids.reader.game.HomeScreen;
import com.quamenix.kids.reader.game.learn.play.PlayActivity;
import com.quamenix.kids.reader.game.learn.watch.WatchActivity;
import com.quamenix.kids.reader.game.test.GameTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Card tap -> mode chooser: Play / Watch / Test start their screens with loadlevel; Test is gated until play is done. */
@RunWith(RobolectricTestRunner.class)
public class GameModeDialogTest {
    @Test
    public void modeButtonsStartTheirScreens() throws Exception {
        HomeActivity home = HomeScreen.startWithStore();

        // chapter 1, play not done: the first Test tap shows the hint inside the dialog and starts nothing
        GameModeDialog d = (GameModeDialog) HomeScreen.tapCard(home, 1);
        d.findViewById(R.id.test_icon).performClick();
        // The hint is the dialog's own animation view, parented to the dialog's view and not to
        // the activity.
        assertEquals(AnimationType.HOME_YOU_NEED_TO_COLLECT, d.rewardAnim.getAnimType());
        assertSame(d.getView(), d.rewardAnim.getParent());
        HomeScreen.idle(300);
        // Null here shows the first Test tap started no activity.
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        assertTrue(d.isShowing());
        // the next tap opens the test
        d.findViewById(R.id.test_text).performClick();
        check(home, d, GameTestActivity.class, 121, 1);

        Dialog play = HomeScreen.tapCard(home, 2);
        play.findViewById(R.id.play_icon).performClick();
        check(home, play, PlayActivity.class, 111, 2);

        Dialog watch = HomeScreen.tapCard(home, 3);
        watch.findViewById(R.id.watch_text).performClick();
        check(home, watch, WatchActivity.class, 111, 3);
        HomeScreen.server.stop();
    }

    /**
     * Each call consumes one started intent, so calls must follow the taps in order; a missing
     * "loadlevel" reads as -1 and fails the chapter check.
     */
    private static void check(HomeActivity home, Dialog d, Class<?> screen, int request, int chapter) {
        IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(request, started.requestCode);
        assertEquals(chapter, started.intent.getIntExtra("loadlevel", -1));
        assertFalse(d.isShowing());
    }
}
