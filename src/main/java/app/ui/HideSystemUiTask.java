/*
 * Runnable that puts an activity's window into sticky immersive full screen, hiding the status and
 * navigation bars.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

public final class HideSystemUiTask implements Runnable {
    public final AppCompatActivity activity;

    public HideSystemUiTask(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Activity activity = this.activity;
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Replaces any earlier visibility flags in one call; in sticky mode a swipe shows the bars
        // briefly before they hide again.
        decorView.setSystemUiVisibility(flags);
    }
}
