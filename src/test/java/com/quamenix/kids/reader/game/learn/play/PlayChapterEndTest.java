/*
 * Starts the play screen on the first chapter as if it had been saved on its last word with stars
 * 2. It completes that word with placeAll and then waits for Next. It checks the stars rise to 3,
 * the current word is cleared, the stored JSON holds the new stars, and the congratulations
 * animation plays. Clicking Next must then finish the activity with RESULT_OK and the chapter id.
 */
package com.quamenix.kids.reader.game.learn.play;

import android.app.Activity;

import app.core.animation.AnimationType;
import app.core.cache.GameStore;
import app.core.cache.SettingsPrefs;
import app.wordgame.letters.Chapter;

import com.quamenix.kids.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chapter's last word done: bit 1 of the stars saved, the congratulations, and Next returns to home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayChapterEndTest {
    @Test
    public void lastWordFinishesTheChapter() throws Exception {
        // The chapter objects are modified in place, so the screen reads this saved progress when
        // it opens.
        Chapter chapter = GameStore.games.get(0);
        // saved progress: the chapter was left on its last word
        chapter.currentWord = chapter.words.get(chapter.words.size() - 1);
        // With 2 already set, finishing play must add 1, giving 3.
        chapter.stars = 2;
        PlayScreen screen = new PlayScreen(chapter.id);
        assertTrue(screen.runUntil(screen::lettersAway, 12000));
        assertEquals(chapter.currentWord.getWord(), screen.word());

        screen.placeAll();
        assertTrue(screen.runUntil(screen::nextActive, 12000));
        assertEquals(3, chapter.stars);
        // Once the chapter is finished no word is kept as the place to resume.
        assertNull(chapter.currentWord);
        // Progress is stored as JSON under the "gmscnf" preference key.
        assertTrue(SettingsPrefs.prefs.getString("gmscnf", "").contains("\"stars\":3"));
        assertEquals(AnimationType.PLAY_CONGRATULATIONS, screen.activity.levelAnimation.getAnimType());

        screen.activity.findViewById(R.id.btn_next).performClick();
        assertTrue(screen.activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen.activity).getResultCode());
        // The result intent sends the same "loadlevel" chapter id back to the caller.
        assertEquals(chapter.id, shadowOf(screen.activity).getResultIntent().getIntExtra("loadlevel", 0));
    }
}
