/*
 * Runnable that redraws the stack list view for an animation frame. On the last frame of a type 4
 * animation, the type AddTotalCardTask queues, it also reports the animation thread's progress to
 * the host activity through onScrolled.
 */
package app.cache.page;

import app.game.screen.practice.LevelPracticeActivity;

import com.quamenix.kids.reader.game.learn.mutual.stacklist.StackListView;

import kotlin.jvm.internal.Intrinsics;

public final class StackInvalidateTask implements Runnable {
    public final StackListView listView;
    public final StackListView.AnimationThread animationThread;
    
    @Override
    public final void run() {
        StackListView listView = this.listView;
        StackListView.AnimationThread animationThread = this.animationThread;
        Intrinsics.checkNotNullParameter(listView, "this$0");
        Intrinsics.checkNotNullParameter(animationThread, "this$1");
        listView.invalidate();
        if (animationThread.getAnimType() == 4) {
            if (animationThread.getFrame() == animationThread.getTask().maxFrame) {
                LevelPracticeActivity host = listView.host;
                // Without a host, nothing is notified and the redraw alone stands.
                if (host == null) return;
                host.onScrolled(animationThread.getProgress());
            }
        }
    }
    
    public StackInvalidateTask(StackListView stackListView, StackListView.AnimationThread animationThread) {
        this.listView = stackListView;
        this.animationThread = animationThread;
    }
}
