/*
 * Saves chapter progress with GameStore.saveGames, imitates a process restart, and checks what
 * GameApp.onCreate rebuilds from the same SharedPreferences. A second restart over a corrupt save
 * checks the fallback.
 */
package app.core.cache;

import app.ui.DrawableLoader;
import app.wordgame.letters.Chapter;

import com.quamenix.kids.reader.GameApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * Progress saved as the play screen saves it comes back after a restart of the app: a new GameApp on the same prefs.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveRestoreTest {

    /** A restart is a new process: fresh statics for what onCreate fills or starts, then a new GameApp on the same base context. */
    private static void restart() {
        GameApp old = GameApp.getInstance2();
        // Without this the old Chapter objects would still be in the list and could pass the
        // checks as leftovers.
        GameStore.games.clear();
        // onCreate starts this thread, so each restart needs a new one.
        DrawableLoader.loaderThread = new DrawableLoader.LoaderThread();
        GameApp app = new GameApp();
        // The same base context means the same SharedPreferences files, which is what carries the
        // progress over.
        app.attachBaseContext(old.getBaseContext());
        app.onCreate();
    }

    @Test
    public void progressSurvivesRestart() {
        // first run: chapter 1 finished with stars, chapter 2 played up to its third word (as PlayActivity records it)
        Chapter first = GameStore.games.get(0);
        first.status = 2;
        first.stars = 3;
        Chapter second = GameStore.games.get(1);
        second.currentWord = second.words.get(2);
        second.currentWord.fontSize = 1.5f;
        second.currentWord.syllableBounds = new int[] {2, 2};
        // Saves to the prefs, as the play screen does.
        GameStore.INSTANCE.saveGames();

        restart();
        // Fetched again, because the restart built a new list.
        first = GameStore.games.get(0);
        assertEquals(2, first.status);
        assertEquals(3, first.stars);
        second = GameStore.games.get(1);
        // Chapter 2 is still open; only its current word changed.
        assertEquals(1, second.status);
        // The restored current word is the very object at words.get(2), not a separate copy.
        assertSame(second.words.get(2), second.currentWord);
        // The word's own font size and syllable bounds come back as well.
        assertEquals(1.5f, second.currentWord.fontSize, 0f);
        assertArrayEquals(new int[] {2, 2}, second.currentWord.syllableBounds);
        // Chapter 3 was never played, so it has no current word.
        assertNull(GameStore.games.get(2).currentWord);
        assertEquals(3, GameStore.games.get(3).status);

        // an unreadable save falls back to the first freeLimit chapters
        SettingsPrefs.prefs.edit().putString("gmscnf", "{broken").commit();
        restart();
        for (int i = 0; i < GameStore.games.size(); i++) {
            // Chapters 1 to 3 open (the limit of 3) and the rest locked; chapter 1's completion
            // and stars are gone.
            assertEquals(i < 3 ? 1 : 3, GameStore.games.get(i).status);
        }
    }
}
