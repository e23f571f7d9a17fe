/*
 * Finishes the first word of chapter one and presses Next, which moves the chapter's saved current
 * word to the second word. It places one letter of that word and waits for the picture's
 * distortion, stored in fontSize, to drop. It then leaves through Home and destroys the activity.
 * A fresh play screen must open on the second word with the same distortion in the stack's
 * speedScale and exactly one letter already placed.
 */
package com.quamenix.kids.reader.game.learn.play;

import app.core.cache.GameStore;
import app.learn.play.letters.MovableLetterView;
import app.wordgame.letters.Chapter;
import app.wordgame.letters.Word;

import com.quamenix.kids.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Next saves the next word; a chapter left there and reopened starts at it, with its placed letter and remaining distortion. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayResumeTest {
    @Test
    public void reopenedChapterStartsAtTheSavedWord() throws Exception {
        Chapter chapter = GameStore.games.get(0);
        PlayScreen screen = new PlayScreen(chapter.id);
        assertTrue(screen.runUntil(screen::lettersAway, 12000));
        screen.placeAll();
        assertTrue(screen.runUntil(screen::nextActive, 12000));
        screen.activity.findViewById(R.id.btn_next).performClick();
        Word second = chapter.words.get(1);
        // The move to the next word is stored on the chapter as soon as Next is clicked.
        assertEquals(second, chapter.currentWord);
        assertTrue(screen.runUntil(screen::lettersAway, 12000));
        assertEquals(second.getWord(), screen.word());

        // one letter of the second word placed, then the picture loses a step of its distortion
        MovableLetterView first = screen.holder.getMainLettersViews().get(0);
        screen.drag(first, screen.outline(first, true));
        // fontSize stays 0 until the placed letter has taken a step off the distortion.
        assertTrue(screen.runUntil(() -> second.fontSize > 0f, 3000));
        float distortion = second.fontSize;
        // The distortion must already be below 2.
        assertTrue(distortion < 2f);
        screen.activity.findViewById(R.id.btn_home).performClick();
        // Takes the activity through the full lifecycle end so the reopened screen starts from
        // saved state only.
        screen.controller.pause().stop().destroy();

        PlayScreen reopened = new PlayScreen(chapter.id);
        assertTrue(reopened.runUntil(reopened::lettersAway, 12000));
        assertEquals(second.getWord(), reopened.word());
        // A delta of 0 means the value must come back exactly.
        assertEquals(distortion, reopened.activity.stackList.speedScale, 0f);
        int done = 0;
        // Each outline and its letter at the same index must agree on being completed, and the
        // count of completed pairs is taken as it goes.
        for (int i = 0; i < second.getWord().length(); i++) {
            boolean placed = reopened.holder.getThumbLettersViews().get(i).completed;
            assertEquals(placed, reopened.holder.getMainLettersViews().get(i).completed);
            done += placed ? 1 : 0;
        }
        assertEquals(1, done);
        assertFalse(reopened.nextActive());
    }
}
