/*
 * Runnable that appends one type 2 animation config to the stack list view's task queue, running
 * 50 frames at the view's slow frame delay with movement going from 0 to 50.
 */
package app.cache.page;

import com.quamenix.kids.reader.game.learn.mutual.stacklist.StackListView;

import kotlin.jvm.internal.Intrinsics;

public final class AddDefaultCardTask implements Runnable {
    public final StackListView view;
    
    @Override
    public final void run() {
        StackListView stackListView = this.view;
        Intrinsics.checkNotNullParameter(stackListView, "this$0");
        AnimationConfig defaultCard = new AnimationConfig(50, stackListView.slowFrameMs, 0, 50, 0, 0, 2);
        stackListView.taskQueue.add(defaultCard);
    }
    
    public AddDefaultCardTask(StackListView stackListView) {
        this.view = stackListView;
    }
}
