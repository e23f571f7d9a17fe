/*
 * Drives the watch screen on the first chapter through Next and Back. On every move the test waits
 * for Next to become active again. It checks the shown word, the background scroll in fixed steps,
 * and that cards are drawn at widths in between while they move. Stars stay 0 until the last word,
 * which sets 2 in memory and in the stored JSON. A final Next finishes with RESULT_OK and the
 * chapter id.
 */
package com.quamenix.kids.reader.game.learn.watch;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import app.core.cache.GameStore;
import app.core.cache.SettingsPrefs;
import app.wordgame.letters.Chapter;

import com.quamenix.kids.reader.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Next goes word by word with the cards moving forward and the background one step further each time, Back goes one
 * word back, and on the last word the chapter gets star bit 2, saved; the Next after it returns RESULT_OK with
 * loadlevel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchNextTest {
    @Test
    public void walksTheWordsAndSavesTheStar() throws Exception {
        Chapter chapter = GameStore.games.get(0);
        WatchScreen screen = new WatchScreen(chapter.id);
        WatchActivity watch = screen.activity;
        View next = watch.findViewById(R.id.btn_next);
        assertTrue(screen.runUntil(screen::nextActive, 8000));

        next.performClick();
        // the cards move forward gradually: besides the three card widths, widths in between are drawn
        assertTrue(screen.cardsUntil(screen::nextActive, 5000).stream().map(Rect::width).distinct().count() > 3);
        assertEquals(chapter.words.get(1).getWord(), screen.word());
        // The scroll offset after one word becomes the unit step for the checks that follow.
        int step = watch.getScrollView().getScrollX();
        assertTrue(step > 0);

        next.performClick();
        assertTrue(screen.runUntil(screen::nextActive, 5000));
        assertEquals(chapter.words.get(2).getWord(), screen.word());
        // Two words forward is twice the step, within 1 px.
        assertEquals(2 * step, watch.getScrollView().getScrollX(), 1);

        watch.findViewById(R.id.btn_prev).performClick();
        assertTrue(screen.runUntil(screen::nextActive, 5000));
        assertEquals(chapter.words.get(1).getWord(), screen.word());
        assertEquals(step, watch.getScrollView().getScrollX(), 1);

        // The loop starts at 2 because Back left the screen on word 1; stars must still be 0
        // before each move.
        for (int i = 2; i < chapter.words.size(); i++) {
            assertEquals(0, chapter.stars);
            next.performClick();
            assertTrue(screen.runUntil(screen::nextActive, 5000));
            assertEquals(chapter.words.get(i).getWord(), screen.word());
        }
        assertEquals(2, chapter.stars);
        // The stored JSON is an array, and index 0 holds the first chapter.
        assertEquals(2, new JSONArray(SettingsPrefs.prefs.getString("gmscnf", "")).getJSONObject(0).getInt("stars"));

        next.performClick();
        assertTrue(watch.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(watch).getResultCode());
        assertEquals(chapter.id, shadowOf(watch).getResultIntent().getIntExtra("loadlevel", 0));
    }
}
