/*
 * Runnable that starts the type 1 opening animation unless the stack list view is already
 * released. It may play sound 6, sets the pending config to 25 frames at the fast delay with
 * render range 0 to 15, asks the host to bind the start word, and redraws.
 */
package app.cache.page;

import app.game.screen.practice.LevelPracticeActivity;
import app.sound.player.SoundManager;
import app.util.ActivityHelper;

import com.quamenix.kids.reader.game.learn.mutual.stacklist.StackListView;

import kotlin.jvm.internal.Intrinsics;

public final class StartAnimTask implements Runnable {
    public final StackListView view;
    
    @Override
    public final void run() {
        StackListView listView = this.view;
        Intrinsics.checkNotNullParameter(listView, "this$0");
        ActivityHelper.log(listView, "StARt ANIM TASK", null);
        if (listView.released) {
            return;
        }
        // The sound is skipped only when the water filter is on and speedScale is positive, as
        // after ShowHintCardTask sets it to 2.
        if (!listView.waterFilterEnabled || listView.speedScale <= 0.0f) {
            SoundManager.instance.dispatchSound(6, null, false, false);
        }
        listView.pendingTask = new AnimationConfig(25, listView.fastFrameMs, 0, 0, 0, 15, 1);
        LevelPracticeActivity levelPracticeActivity = listView.host;
        if (levelPracticeActivity != null) {
            levelPracticeActivity.bindStartWord();
        }
        listView.invalidate();
        ActivityHelper.log(listView, "END ANIM TASK", null);
    }
    
    public StartAnimTask(StackListView stackListView) {
        this.view = stackListView;
    }
}
