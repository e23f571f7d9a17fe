/*
 * Walks a locked card through the purchase gate and AndroidBillingHelper using BillingClientImpl's
 * static test lists. With no listing, the gate's right answer closes the dialog but leaves the
 * user not pro, "oal" false and every chapter from index 3 on at status 3. Billing status reports
 * reach the server's receiver as 0, 1 and 3. After a listing and an unacknowledged purchase are
 * added, a second gate makes the user pro, sets "oal" and puts every chapter at status 1. It also
 * sends statuses 1 and 2 and refreshes the grid. Unchecking "open all levels" in Settings then
 * stores false and relocks the last chapter.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import app.core.cache.GameStore;
import app.core.cache.SettingsPrefs;
import app.wordgame.letters.Chapter;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.quamenix.kids.reader.GameApp;
import com.quamenix.kids.reader.R;
import com.quamenix.kids.reader.game.HomeActivity;
import com.quamenix.kids.reader.game.HomeScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import local.SettingsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Locked card -> Purchase -> a + b gate -> GameApp.launchBilling -> AndroidBillingHelper against the billing stand-in:
 * unpaid by default (chapters stay locked); with a listing and a purchase put there by this test, every chapter opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseDialogTest {
    @Test
    public void purchaseOpensChaptersOnlyWhenPaid() throws Exception {
        HomeActivity home = HomeScreen.startWithStore();
        // Before any purchase, the chapter at index 3 is locked, which the test reads as status 3.
        assertEquals(3, GameStore.games.get(3).status);

        Dialog d = buy(home, 4);
        HomeScreen.answerGate(d, 1);
        EditText answer = d.findViewById(R.id.verify_answer);
        assertNotNull(answer.getError());
        assertTrue(d.isShowing());
        HomeScreen.answerGate(d, 0);
        // Gives the billing connection and its reports a second of looper time.
        HomeScreen.idle(1000);
        assertFalse(d.isShowing());
        assertFalse(GameApp.getInstance2().userPro);
        assertFalse(SettingsPrefs.prefs.getBoolean("oal", false));
        for (int i = 3; i < GameStore.games.size(); i++) assertEquals(3, GameStore.games.get(i).status);
        // wrong answer 0, right answer 1, no product listing 3
        assertEquals(Arrays.asList("0", "1", "3"), statuses(3));

        // The product id here must match the one the purchase below names, or no flow would buy
        // it.
        BillingClientImpl.testSkuDetails.add(new SkuDetails("{\"productId\":\"lesilabra.accesso.ilimitado\",\"type\":\"inapp\","
                + "\"skuDetailsToken\":\"sku-token\",\"title\":\"comprar acceso ilimitado (Les\u00edlabra - ense\u00f1a a tus hijos a leer)\","
                + "\"description\":\"obtener un acceso por todos niveles y temas sin l\u00edmites\"}"));
        // purchaseState 0 and acknowledged false give the helper a fresh purchase.
        BillingClientImpl.testFlowPurchases.add(new Purchase("{\"packageName\":\"" + home.getPackageName() + "\",\"orderId\":\"GPA.1\","
                + "\"productId\":\"lesilabra.accesso.ilimitado\",\"purchaseTime\":" + System.currentTimeMillis()
                + ",\"purchaseState\":0,\"purchaseToken\":\"purchase-token\",\"acknowledged\":false}", "signature"));
        HomeScreen.answerGate(buy(home, 5), 0);
        HomeScreen.idle(1000);
        assertTrue(GameApp.getInstance2().userPro);
        assertTrue(SettingsPrefs.prefs.getBoolean("oal", false));
        for (Chapter chapter : GameStore.games) assertEquals(1, chapter.status);
        // the flow was launched: 1 and 2 follow the first three
        assertEquals(Arrays.asList("0", "1", "1", "2", "3"), statuses(5));
        // the grid was refreshed: an unlocked card opens the mode chooser
        assertTrue(HomeScreen.tapCard(home, 6) instanceof GameModeDialog);
        // Dismissed so that the Settings flow below reads the About dialog as the latest one.
        ShadowDialog.getLatestDialog().dismiss();

        // a pro user gets "open all levels" in Settings; unchecking it is stored and re-adjusts the chapters
        Dialog about = HomeScreen.tapHelp(home);
        about.findViewById(R.id.btn_settings).performClick();
        HomeScreen.idle(1200);
        CheckBox all = about.findViewById(R.id.ch_open_all_levels);
        assertEquals(View.VISIBLE, all.getVisibility());
        assertTrue(all.isChecked());
        all.performClick();
        assertFalse(SettingsPrefs.prefs.getBoolean("oal", true));
        // Unchecking relocks the chapters, so the last one is back to status 3.
        assertEquals(3, GameStore.games.get(GameStore.games.size() - 1).status);
        HomeScreen.server.stop();
    }

    /**
     * tapCard waits a second before tapping, which clears the grid's one-second tap filter, and
     * the purchase gate gets 700 ms to appear.
     */
    private static Dialog buy(HomeActivity home, int chapter) throws Exception {
        Dialog d = HomeScreen.tapCard(home, chapter);
        assertTrue(d instanceof PurchaseDialog);
        d.findViewById(R.id.btn_purchase).performClick();
        HomeScreen.idle(700);
        return d;
    }

    /** Billing statuses the report receiver got (sent from threads, so sorted). */
    private static List<String> statuses(int count) throws Exception {
        // Waits up to 5 s for count reports; sort(null) orders the single-digit status strings
        // naturally.
        assertTrue(HomeScreen.server.awaitReceived(count, 5000));
        List<String> out = new ArrayList<>();
        for (SettingsServer.Request r : HomeScreen.server.getReceived()) out.add(r.param("status"));
        out.sort(null);
        return out;
    }
}
