/*
 * Drags the first letter of the first chapter's first word onto an outline of a different
 * character and lets 1500 ms pass. Neither the letter nor any outline may be completed. The letter
 * must not stay at the outline's position, and the chapter must have no saved current word.
 */
package com.quamenix.kids.reader.game.learn.play;

import app.core.cache.GameStore;
import app.learn.play.letters.MovableLetterView;
import app.wordgame.letters.Chapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A letter dropped on another letter's outline is thrown away: nothing is completed or saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayWrongDropTest {
    @Test
    public void wrongOutlineDoesNotTakeTheLetter() throws Exception {
        Chapter chapter = GameStore.games.get(0);
        PlayScreen screen = new PlayScreen(chapter.id);
        assertTrue(screen.runUntil(screen::lettersAway, 12000));

        MovableLetterView letter = screen.holder.getMainLettersViews().get(0);
        // own false picks the first free outline whose character differs from this letter's.
        MovableLetterView outline = screen.outline(letter, false);
        screen.drag(letter, outline);
        screen.run(1500);
        assertFalse(letter.completed);
        for (MovableLetterView each : screen.holder.getThumbLettersViews()) {
            assertFalse(each.completed);
        }
        // The letter only has to differ from the outline on one axis.
        assertTrue(letter.getX() != outline.getX() || letter.getY() != outline.getY());
        // The chapter starts with no current word, and a wrong drop must not set one.
        assertNull(chapter.currentWord);
    }
}
