/*
 * Plays the first word of the first chapter letter by letter. Each letter is dragged onto a free
 * outline of its own character and then given 400 ms to settle. After each drop the test checks
 * the letter and outline are both completed and lined up, and that the word's syllableBounds count
 * the letters placed so far. Next may turn on only once the last letter is placed.
 */
package com.quamenix.kids.reader.game.learn.play;

import app.core.cache.GameStore;
import app.learn.play.letters.MovableLetterView;
import app.wordgame.letters.Chapter;

import com.quamenix.kids.reader.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Each letter dropped on its own outline snaps in and is saved; the whole word done turns Next on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayDropTest {
    @Test
    public void placedLettersCompleteTheWord() throws Exception {
        Chapter chapter = GameStore.games.get(0);
        PlayScreen screen = new PlayScreen(chapter.id);
        assertTrue(screen.runUntil(screen::lettersAway, 12000));

        int placed = 0;
        for (MovableLetterView letter : screen.holder.getMainLettersViews()) {
            MovableLetterView outline = screen.outline(letter, true);
            screen.drag(letter, outline);
            // 400 ms gives the snap into place time to finish before positions are compared.
            screen.run(400);
            placed++;
            assertTrue(letter.completed);
            assertTrue(outline.completed);
            // Positions may differ by up to half a pixel after the snap.
            assertEquals(outline.getX(), letter.getX(), 0.5f);
            assertEquals(outline.getY(), letter.getY(), 0.5f);
            // Each placed letter adds one to the sum of syllableBounds, so after the second drop
            // the sum is 2.
            assertEquals(placed, Arrays.stream(chapter.currentWord.syllableBounds).sum());
            if (placed < screen.word().length()) {
                assertFalse(screen.nextActive());
            }
        }
        // The first word has four letters, each ending at 1 in syllableBounds.
        assertArrayEquals(new int[] {1, 1, 1, 1}, chapter.currentWord.syllableBounds);
        assertTrue(screen.runUntil(screen::nextActive, 12000));
        assertNotNull(screen.holder.findViewById(R.id.btn_volume));
        screen.save("play-word.png");
    }
}
