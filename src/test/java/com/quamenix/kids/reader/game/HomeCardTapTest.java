/*
 * Covers how the home grid handles taps. An open card opens a GameModeDialog bound to that card's
 * Chapter, and a locked card opens a PurchaseDialog. A second tap within a second of the last is
 * ignored by the wall clock. Returning from Play with RESULT_OK and "loadlevel" refreshes the grid
 * and opens a new mode dialog for that chapter. Cards are picked by position with HomeScreen.card,
 * not by chapter id.
 */
package com.quamenix.kids.reader.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import app.ui.dialog.GameModeDialog;
import app.ui.dialog.PurchaseDialog;
import app.wordgame.letters.Chapter;

import com.quamenix.kids.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Card taps: an open card opens the mode dialog, a locked one (billing on, not pro) the purchase dialog, a tap within
 * a second of the last is dropped; back from Play with RESULT_OK and loadlevel the mode dialog reopens.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCardTapTest {
    @Test
    public void cardTapsOpenTheirDialogs() throws Exception {
        ActivityController<HomeActivity> controller = HomeScreen.start();
        HomeActivity home = controller.get();
        HomeScreen.idle(3000);

        HomeScreen.card(home, 1).performClick();
        Dialog mode = ShadowDialog.getLatestDialog();
        assertTrue(mode instanceof GameModeDialog && mode.isShowing());
        // The dialog holds the very Chapter object used as the card's tag.
        assertSame(HomeScreen.card(home, 1).getTag(), ((GameModeDialog) mode).level);
        mode.findViewById(R.id.play_icon).performClick();
        // Kept so the result below can answer this same request.
        Intent play = shadowOf(home).getNextStartedActivityForResult().intent;

        HomeScreen.card(home, 4).performClick(); // within a second: dropped
        assertSame(mode, ShadowDialog.getLatestDialog());
        // Looper time does not advance the wall clock the filter reads, so a real sleep of over a
        // second is needed.
        Thread.sleep(1100); // the app times taps by the wall clock
        HomeScreen.card(home, 4).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PurchaseDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // back from Play (Play done): the grid refreshes and the mode dialog reopens for that chapter
        controller.pause().stop();
        ((Chapter) HomeScreen.card(home, 1).getTag()).stars = 1;
        shadowOf(home).receiveResult(play, Activity.RESULT_OK, new Intent().putExtra("loadlevel", play.getIntExtra("loadlevel", 0)));
        // The reopened dialog and star image appear during the restart and resume.
        controller.restart().start().resume();
        Dialog reopened = ShadowDialog.getLatestDialog();
        assertNotSame(mode, reopened);
        assertSame(HomeScreen.card(home, 1).getTag(), ((GameModeDialog) reopened).level);
        assertEquals("ic_stars_active_1", HomeScreen.image(HomeScreen.card(home, 1).findViewById(R.id.game_stars)));
    }
}
