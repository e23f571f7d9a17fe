/*
 * Runs AnimationView on a live home screen under Robolectric and records every listener callback
 * as a string, so that a whole sequence of callbacks is checked by one assertion.
 */
package app.core.animation;

import android.animation.Animator;
import android.view.ViewGroup;

import app.core.cache.SettingsPrefs;

import com.quamenix.kids.reader.R;
import com.quamenix.kids.reader.game.HomeActivity;
import com.quamenix.kids.reader.game.HomeScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * An animation shown on the home screen and played reports ready, start, 80 % progress and end in that order; shown
 * again on the same view and faded out, it is cancelled; with launch animations off it cancels at once.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimationViewTest {
    @Test
    public void showPlayEndsAndFadeOutCancels() throws Exception {
        HomeActivity home = HomeScreen.start().get();
        HomeScreen.idle(2500); // the home screen's own first-run animation
        ViewGroup root = home.findViewById(R.id.root);
        List<String> events = new ArrayList<>();
        AnimationView.AnimationListener recorder = new AnimationView.AnimationListener() {
            public void onReady() { events.add("ready"); }
            // The progress value is added as a double, so 400 shows as "progress 400.0".
            public void onProgress(double progress) { events.add("progress " + progress); }
            public void onAnimationCancel(Animator animation) { events.add("cancel"); }
            public void onAnimationEnd(Animator animation) { events.add("end"); }
            public void onAnimationStart(Animator animation) { events.add("start"); }
        };

        AnimationView view = new AnimationView(home);
        view.show(AnimationType.HOME_GLAD_TO_SEE_U, root, recorder, true).play();
        // show attaches the view to the given parent right away, before anything has loaded.
        assertSame(root, view.getParent());
        Thread.sleep(200); // its JSON loads on a background thread
        HomeScreen.idle(2500); // 2 s long: progress at 1.6 s reports the remaining 20 % (400 ms)
        // Exactly one progress call comes between start and end.
        assertEquals(Arrays.asList("ready", "start", "progress 400.0", "end"), events);

        events.clear(); // shown again on the same view, as the screens reuse theirs
        view.show(AnimationType.HOME_GLAD_TO_SEE_U, root, recorder, true).play();
        Thread.sleep(200);
        // Half a second in, the fade-out is started with the animation still running.
        HomeScreen.idle(500);
        view.fadeOut(false);
        HomeScreen.idle(1500);
        // Here the progress entry reads 1.0, not a count of milliseconds, and the fade-out ends
        // the run with cancel instead of end.
        assertEquals(Arrays.asList("ready", "start", "progress 1.0", "cancel"), events);
        // The fade-out leaves the view fully transparent.
        assertEquals(0f, view.getAlpha(), 0f);

        // apply updates the in-memory prefs at once, so the next show already sees launch
        // animations off.
        SettingsPrefs.prefs.edit().putBoolean("lae", false).apply(); // launch animations off
        events.clear();
        AnimationView off = new AnimationView(home);
        off.show(AnimationType.HOME_GLAD_TO_SEE_U, root, recorder, true).play();
        HomeScreen.idle(150);
        // With the animations off, cancel is the only event and the view is never attached, so no
        // wait for loading is needed.
        assertEquals(Collections.singletonList("cancel"), events);
        assertNull(off.getParent());
    }
}
