/*
 * Opens the test screen with TestScreenRun(1) and reads the pixels it draws. It gives every word
 * in the chapter a picture colour from artColor and reads one colour from each slot. Each slot
 * must show a colour from the chapter, the four colours must all differ, and exactly one must
 * belong to the current word. The letter tiles must number the word's letters.
 */
package com.quamenix.kids.reader.game.test;

import android.graphics.Bitmap;

import app.wordgame.letters.Word;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Opening the test on a chapter shows four of its pictures, exactly one the current word's. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTestPicturesTest {
    @Test
    public void fourPicturesOneOfThemTheWord() throws Exception {
        TestScreenRun run = new TestScreenRun(1);
        run.awaitPictures();
        run.save("test-screen-pictures");

        Set<Integer> chapterArt = new HashSet<>();
        // artColor maps each word's picture to one colour, so a picture is identified by the
        // colour read from its slot.
        for (Word word : run.activity.getLevel().words) chapterArt.add(TestScreenRun.artColor(word));
        Bitmap screen = run.screen();
        Set<Integer> shown = new HashSet<>();
        int current = 0;
        for (int slot = 0; slot < 4; slot++) {
            // One colour is sampled per slot from the same screen capture.
            int color = run.shownColor(screen, slot);
            assertTrue("slot " + slot + " shows a picture of the chapter", chapterArt.contains(color));
            shown.add(color);
            if (color == TestScreenRun.artColor(run.currentWord())) current++;
        }
        assertEquals("four different pictures", 4, shown.size());
        assertEquals("exactly one is the current word's", 1, current);
        // One letter tile is expected for each character of the current word.
        assertEquals("the word's letter tiles", run.currentWord().getWord().length(), run.activity.lettersHolder.letterViews.size());
    }
}
