/*
 * Runnable that calls the activity's bindStartWord when run, so that step can be scheduled instead
 * of called directly.
 */
package app.game.learn.watch.anim;

import com.quamenix.kids.reader.game.learn.watch.WatchActivity;

public final class WatchActivityRunnable implements Runnable {
    public final WatchActivity activity;

    public WatchActivityRunnable(WatchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.bindStartWord();
    }
}
