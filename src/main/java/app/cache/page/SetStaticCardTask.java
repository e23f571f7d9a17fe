/*
 * Runnable that replaces the stack list view's pending animation directly, rather than queuing it.
 * The new config runs 75 frames of type 6 at the slow frame delay with no movement, and the view
 * is then redrawn.
 */
package app.cache.page;

import com.quamenix.kids.reader.game.learn.mutual.stacklist.StackListView;

import kotlin.jvm.internal.Intrinsics;

public final class SetStaticCardTask implements Runnable {
    public final StackListView view;
    
    @Override
    public final void run() {
        StackListView stackListView = this.view;
        Intrinsics.checkNotNullParameter(stackListView, "this$0");
        stackListView.pendingTask = new AnimationConfig(75, stackListView.slowFrameMs, 0, 0, -1, -1, 6);
        stackListView.invalidate();
    }
    
    public SetStaticCardTask(StackListView stackListView) {
        this.view = stackListView;
    }
}
