/*
 * Opens the watch screen on the third chapter and taps letter cards to check which sound is loaded
 * for each. With syllable reading on, the first card loads the syllable's audio. With it off, the
 * same card loads the letter's audio and the c of "ch" loads the phonetic audio of the pair. A
 * sound counts as played once its path appears in SoundManager.loadedSoundIds.
 */
package com.quamenix.kids.reader.game.learn.watch;

import app.core.cache.GameStore;
import app.core.cache.SettingsPrefs;
import app.sound.player.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A tapped letter plays its own sound: the syllable while reading by syllables is on (the fresh-install setting),
 * otherwise the letter, or the phonetic label of a pair that sounds together (ch).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchLetterTapTest {
    @Test
    public void letterTapPlaysItsSound() throws Exception {
        // chapter 3 starts with "leche": le-che
        WatchScreen screen = new WatchScreen(GameStore.games.get(2).id);
        WatchActivity watch = screen.activity;
        // Next turns on only after the word has been spoken, so the screen is ready for taps.
        assertTrue(screen.runUntil(screen::nextActive, 8000));
        assertEquals("leche", screen.word());

        assertTrue(SettingsPrefs.readBySyllables);
        watch.cardStack.getChildAt(0).performClick();
        // Each sound is looked up by its asset path key, which can appear after some frames have
        // run.
        assertTrue(screen.runUntil(() -> SoundManager.loadedSoundIds.containsKey("es/audio/comida/310-le"), 2000));

        // the About dialog's reading switch, turned off
        SettingsPrefs.readBySyllables = false;
        // The flag is read at tap time, so changing it takes effect without reopening the screen.
        watch.cardStack.getChildAt(0).performClick();
        assertTrue(screen.runUntil(() -> SoundManager.loadedSoundIds.containsKey("es/audio/alphabet/l"), 2000));
        // In "leche" index 2 is the c, which sounds together with the following h.
        watch.cardStack.getChildAt(2).performClick();
        assertTrue(screen.runUntil(() -> SoundManager.loadedSoundIds.containsKey("es/audio/alphabetphonetic/ch"), 2000));
    }
}
