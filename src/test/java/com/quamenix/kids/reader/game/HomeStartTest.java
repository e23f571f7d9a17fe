/*
 * Checks the home screen's first start against the chapter list in the "games" asset. The test
 * reads that JSON itself, then compares the number of pages and the first six cards with it. Each
 * card is checked for its chapter, its animal picture, its ready or locked background and its
 * stars. The test ends by checking that a dialog came up.
 */
package com.quamenix.kids.reader.game;

import android.view.View;

import app.ui.dialog.ExitDialog;
import app.wordgame.letters.Chapter;

import com.quamenix.kids.reader.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Start: the first page shows the chapters of assets/games in order, the first three (the free limit) open. */
@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {
    @Test
    public void firstPageShowsChaptersFromAssets() throws Exception {
        HomeActivity home = HomeScreen.start().get();
        // Scanner with the "\\A" delimiter (start of input) returns the whole asset stream as a
        // single token, so the whole file is parsed as one JSON object.
        JSONArray games = new JSONObject(new Scanner(home.getAssets().open("games")).useDelimiter("\\A").next())
                .getJSONArray("games");
        // Six cards per page, rounded up: 13 games give (13 + 5) / 6 = 3 pages, and 12 give 17 / 6
        // = 2.
        assertEquals((games.length() + 5) / 6, home.viewPager.getAdapter().getItemCount());
        // Only the first six cards are checked, so the asset must hold at least six games or
        // getJSONObject(i) throws.
        for (int i = 0; i < 6; i++) {
            View card = HomeScreen.card(home, i);
            String thumb = games.getJSONObject(i).getString("thumb");
            assertEquals(thumb, ((Chapter) card.getTag()).thumb);
            assertEquals("ic_" + thumb, HomeScreen.image(card.findViewById(R.id.game_animal)));
            // Cards 0 to 2 are open and card 3 onward are locked.
            boolean open = i < 3;
            assertEquals(open ? "ic_game_card_ready" : "ic_game_card_locked", HomeScreen.image(card.findViewById(R.id.background)));
            assertEquals(open ? View.GONE : View.VISIBLE, card.findViewById(R.id.game_locked).getVisibility());
            // An open card shows its stars as inactive, but a locked card hides the stars view
            // entirely.
            if (open) {
                assertEquals("ic_stars_inactive", HomeScreen.image(card.findViewById(R.id.game_stars)));
            } else {
                assertEquals(View.GONE, card.findViewById(R.id.game_stars).getVisibility());
            }
        }
        // Robolectric has no Play Store app: checkServices fails and ExitDialog says so
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExitDialog);
    }
}
