package app.ui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;

import com.quamenix.kids.reader.R;
import com.quamenix.kids.reader.game.HomeActivity;
import com.quamenix.kids.reader.game.HomeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Help button -> About: the Support gate refuses a wrong or empty sum and sends the right one to the mail chooser; Rate opens the store. */
@RunWith(RobolectricTestRunner.class)
public class AboutDialogTest {
    @Test
    public void supportGateAndRate() throws Exception {
        HomeActivity home = HomeScreen.startWithStore();
        Dialog about = HomeScreen.tapHelp(home);
        about.findViewById(R.id.btn_support).performClick();
        // Gives the Support gate 700 ms of looper time to appear before its views are read.
        HomeScreen.idle(700);
        EditText answer = about.findViewById(R.id.verify_answer);

        // Delta 1 gives a sum one above the right one.
        HomeScreen.answerGate(about, 1);
        assertNotNull(answer.getError());
        answer.setError(null);
        answer.setText("");
        // The empty answer is sent through the keyboard's Done action instead of the commit
        // button, so both submit paths are checked.
        answer.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertNotNull(answer.getError());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(about.isShowing());

        // Delta 0 is the right sum.
        HomeScreen.answerGate(about, 0);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + home.getString(R.string.email), mail.getDataString());
        assertFalse(about.isShowing());

        // Rate: the store app's market:// page ...
        HomeScreen.tapHelp(home).findViewById(R.id.btn_rate).performClick();
        assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
        // ... or, with no store app to take it, the web page
        String web = "https://play.google.com/store/apps/details?id=" + home.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Dialog rate = HomeScreen.tapHelp(home);
        rate.findViewById(R.id.btn_rate).performClick();
        assertEquals(web, shadowOf(home).getNextStartedActivity().getDataString());
        assertFalse(rate.isShowing());
        // The server that startWithStore opened is static in HomeScreen and is stopped here.
        HomeScreen.server.stop();
    }
}
