/*
 * Runnable that sets the stack list view's speed scale to 2 and queues a type 5 hint animation.
 * With the water filter on, the config is one frame with no delay and no sound plays. Otherwise it
 * runs 25 frames at the fast delay with render range 0 to 15, and sound 6 is dispatched.
 */
package app.cache.page;

import app.sound.player.SoundManager;

import com.quamenix.kids.reader.game.learn.mutual.stacklist.StackListView;

import kotlin.jvm.internal.Intrinsics;

public final class ShowHintCardTask implements Runnable {
    public final StackListView view;
    
    @Override
    public final void run() {
        StackListView stackListView = this.view;
        Intrinsics.checkNotNullParameter(stackListView, "this$0");
        stackListView.speedScale = 2.0f;
        AnimationConfig hintCard = stackListView.waterFilterEnabled ? new AnimationConfig(1, 0L, -1, -1, 0, 0, 5) : new AnimationConfig(25, stackListView.fastFrameMs, -1, -1, 0, 15, 5);
        stackListView.taskQueue.add(hintCard);
        if (stackListView.waterFilterEnabled) {
            return;
        }
        SoundManager.instance.dispatchSound(6, null, false, false);
    }
    
    public ShowHintCardTask(StackListView stackListView) {
        this.view = stackListView;
    }
}
