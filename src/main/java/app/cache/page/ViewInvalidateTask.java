/*
 * Runnable that only requests a redraw of the given stack list view when run, so an invalidate can
 * be handed around as a task.
 */
package app.cache.page;

import com.quamenix.kids.reader.game.learn.mutual.stacklist.StackListView;

import kotlin.jvm.internal.Intrinsics;

public final class ViewInvalidateTask implements Runnable {
    public final StackListView view;
    
    @Override
    public final void run() {
        StackListView stackListView = this.view;
        Intrinsics.checkNotNullParameter(stackListView, "this$0");
        stackListView.invalidate();
    }
    
    public ViewInvalidateTask(StackListView stackListView) {
        this.view = stackListView;
    }
}
