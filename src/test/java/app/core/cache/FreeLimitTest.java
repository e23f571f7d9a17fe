/*
 * Tests GameStore.adjustGames by writing chapter statuses as a string of digits, running the
 * adjustment and reading every status back as digits; judging by the cases, 1 is open, 2 completed
 * and 3 locked.
 */
package app.core.cache;

import app.wordgame.letters.Chapter;

import com.quamenix.kids.reader.GameApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * GameStore.adjustGames opens and locks chapters against the free limit (3) in each billing mode.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeLimitTest {

    /**
     * Digit i sets chapter i; chapters past the string's end keep their status, and the result
     * covers every chapter.
     */
    private static String adjust(String statuses) {
        for (int i = 0; i < statuses.length(); i++) {
            GameStore.games.get(i).status = statuses.charAt(i) - '0';
        }
        GameStore.INSTANCE.adjustGames();
        StringBuilder result = new StringBuilder();
        for (Chapter chapter : GameStore.games) {
            result.append(chapter.status);
        }
        return result.toString();
    }

    @Test
    public void adjustGamesKeepsTheLimit() {
        GameApp app = GameApp.getInstance2();
        // a fresh install runs in billing mode 1: every unlocked chapter counts, completed ones too
        assertEquals(1, app.billingMode);
        // Two completed and two open count four against the limit of 3, so the last open one,
        // chapter 4, is locked.
        assertEquals("22133333", adjust("22113333"));
        // One completed leaves room for two more, so chapters 2 and 3 open.
        assertEquals("21133333", adjust("23333333"));
        // adjustGames also saves: the prefs key "gmscnf" holds the list as JSON, starting with
        // chapters 1 and 2 as just adjusted.
        assertTrue(SettingsPrefs.prefs.getString("gmscnf", "").startsWith("[{\"id\":1,\"status\":2,\"stars\":0},{\"id\":2,\"status\":1,"));

        // billing mode 0 (an install before the cut-off date): completed chapters don't count
        app.billingMode = 0;
        // Completed chapters are free here, so three open slots are filled: chapter 3 was open
        // already, and chapters 4 and 5 open.
        assertEquals("22111333", adjust("22133333"));
        // too many open: lock from the end, skipping chapters already locked and chapters with stars
        GameStore.games.get(3).stars = 1;
        // Of four open chapters, chapter 4 is skipped for its star, so chapter 3 is the one
        // locked.
        assertEquals("11313333", adjust("11113333"));

        // "open all levels" (a purchase or the settings switch) opens every chapter
        SettingsPrefs.INSTANCE.setOfflineAdsAllowed(true);
        // Every chapter becomes open except chapter 2, which stays completed.
        assertEquals("12111111", adjust("12333333"));
    }
}
