/*
 * Opens the test screen with TestScreenRun(3) and answers every word correctly. Between words it
 * presses Next and waits for the new pictures. After the last word Next is on but the chapter is
 * not yet completed. The final Next finishes with RESULT_OK, status 2, stars 4 and matching stored
 * JSON. The number of locked chapters stays the same.
 */
package com.quamenix.kids.reader.game.test;

import android.app.Activity;

import app.core.cache.GameStore;
import app.core.cache.SettingsPrefs;
import app.wordgame.letters.Chapter;

import com.quamenix.kids.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each Next brings the next word's pictures; after the last word Next ends the test with the
 * chapter saved completed with 4 stars and RESULT_OK. Billing answers unpaid, so no locked chapter opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTestCompleteTest {
    @Test
    public void lastWordSavesChapterWithFourStars() throws Exception {
        TestScreenRun run = new TestScreenRun(3);
        Chapter chapter = run.activity.getLevel();
        int locked = 0;
        // Counts the locked chapters before play so the count afterwards can be compared with it.
        for (Chapter c : GameStore.games) if (!c.isUnlocked()) locked++;
        run.awaitPictures();
        for (int w = 0; w < chapter.words.size(); w++) {
            // The first word's pictures are already showing; every later word needs Next and a
            // fresh wait.
            if (w > 0) {
                run.activity.findViewById(R.id.btn_next).performClick();
                run.awaitPictures();
            }
            run.tap(run.slotOf(run.currentWord()));
            // 300 frames leave time for the right-answer animation to finish before the next Next.
            run.frames(300);
        }
        run.save("test-screen-last");
        assertTrue("Next is on after the last word", run.nextEnabled());
        // Completion is recorded only by the final Next, not by the last answer.
        assertFalse(chapter.isCompleted());

        run.activity.findViewById(R.id.btn_next).performClick();
        assertTrue(run.activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(run.activity).getResultCode());
        assertEquals(2, chapter.status);
        assertEquals(4, chapter.stars);
        // The stored entry must match this exact JSON text, key order included.
        assertTrue(SettingsPrefs.prefs.getString("gmscnf", "").contains("{\"id\":3,\"status\":2,\"stars\":4}"));
        int lockedAfter = 0;
        for (Chapter c : GameStore.games) if (!c.isUnlocked()) lockedAfter++;
        assertEquals("unpaid: no locked chapter opens", locked, lockedAfter);
    }
}
