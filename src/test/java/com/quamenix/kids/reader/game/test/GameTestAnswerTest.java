/*
 * Opens the picture test with TestScreenRun(2) and waits for the pictures. It taps a wrong slot
 * first and checks Next stays off. It then taps the slot holding the current word's picture. Five
 * frames later all four slots must have non-empty end rectangles, and after 145 more frames Next
 * is on and the letters have a volume button.
 */
package com.quamenix.kids.reader.game.test;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A wrong picture leaves Next off and the child may try again; the right one turns Next on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTestAnswerTest {
    @Test
    public void rightPictureEnablesNextWrongDoesNot() throws Exception {
        TestScreenRun run = new TestScreenRun(2);
        run.awaitPictures();
        // slotOf gives the slot showing the current word's picture; a negative result would mean
        // no slot shows it.
        int right = run.slotOf(run.currentWord());
        assertTrue(right >= 0);

        // (right + 1) % 4 is always another slot, wrapping from 3 to 0.
        run.tap((right + 1) % 4);
        run.frames(60);
        run.save("test-screen-wrong");
        assertFalse("a wrong picture does not enable Next", run.nextEnabled());

        run.tap(right);
        // Five frames are enough for the end rectangles to be set, long before the animations
        // finish.
        run.frames(5);
        for (int slot = 0; slot < 4; slot++) {
            // the right picture grows, the others shrink and stay shown
            assertFalse("slot " + slot + " ends as a picture", run.layout().animations[slot].getEndRect().isEmpty());
        }
        run.frames(145);
        run.save("test-screen-right");
        assertTrue("the right picture enables Next", run.nextEnabled());
        assertNotNull("the letters get the volume button", run.activity.lettersHolder.volumeButton);
    }
}
