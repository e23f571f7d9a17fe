/*
 * Tapping help opens the About dialog, and tapping exit finishes the home activity after a delay.
 * The test checks that delay with two looper steps, 700 ms and then 200 ms more, that bracket 800
 * ms.
 */
package com.quamenix.kids.reader.game;

import app.ui.dialog.AboutDialog;

import com.quamenix.kids.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Help opens the About dialog; exit finishes the screen 800 ms later. */
@RunWith(RobolectricTestRunner.class)
public class HomeExitTest {
    @Test
    public void helpOpensAboutAndExitFinishesLater() throws Exception {
        HomeActivity home = HomeScreen.start().get();
        HomeScreen.idle(3000);
        home.findViewById(R.id.btn_help).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDialog);
        ShadowDialog.getLatestDialog().dismiss();

        home.findViewById(R.id.btn_exit).performClick();
        // At 700 ms the activity must not yet be finishing; by 900 ms it must be.
        HomeScreen.idle(700);
        assertFalse(home.isFinishing());
        HomeScreen.idle(200);
        assertTrue(home.isFinishing());
    }
}
