// Stand-in for androidx.appcompat.app.AppCompatActivity (appcompat, not served here): only the members this project calls.
// A plain android.app.Activity; the support action bar hands on to the framework action bar.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    /** The support action bar, or null when the window has no framework action bar. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        // New wrapper per call; appcompat caches one bar.
        return bar == null ? null : new ActionBar(bar);
    }
}
