/*
 * Checks the home pager's arrows. Next scrolls one page smoothly: the pager is still on page 0
 * after 400 ms and on page 1 after 1000 ms. The arrow images swap to back-active and
 * next-inactive. Next on the last page stays put, and back returns to page 0 with the first
 * images.
 */
package com.quamenix.kids.reader.game;

import com.quamenix.kids.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Paging: the next arrow moves one page smoothly and swaps the arrow images; back returns. */
@RunWith(RobolectricTestRunner.class)
public class HomePagingTest {
    @Test
    public void arrowsMoveOnePageAndSwapImages() throws Exception {
        HomeActivity home = HomeScreen.start().get();
        HomeScreen.idle(3000); // the first-run welcome blocks touch until it ends
        assertEquals("ic_back_inactive", HomeScreen.image(home.findViewById(R.id.btn_prev)));
        assertEquals("ic_next_active", HomeScreen.image(home.findViewById(R.id.btn_next)));

        home.findViewById(R.id.btn_next).performClick();
        HomeScreen.idle(400);
        assertEquals(0, home.viewPager.getCurrentItem()); // still on the way
        HomeScreen.idle(600);
        assertEquals(1, home.viewPager.getCurrentItem());
        assertEquals("ic_back_active", HomeScreen.image(home.findViewById(R.id.btn_prev)));
        assertEquals("ic_next_inactive", HomeScreen.image(home.findViewById(R.id.btn_next)));

        // With two pages, page 1 is the last, so next leaves the current item at 1.
        home.findViewById(R.id.btn_next).performClick(); // last page: stays
        HomeScreen.idle(1000);
        assertEquals(1, home.viewPager.getCurrentItem());

        home.findViewById(R.id.btn_prev).performClick();
        HomeScreen.idle(1000);
        assertEquals(0, home.viewPager.getCurrentItem());
        assertEquals("ic_back_inactive", HomeScreen.image(home.findViewById(R.id.btn_prev)));
        assertEquals("ic_next_active", HomeScreen.image(home.findViewById(R.id.btn_next)));
    }
}
