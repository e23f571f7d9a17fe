/*
 * Runnable that queues a type 4 animation covering a range of positions on the stack list view.
 * The animation runs 20 frames at the fast frame delay with render range 0 to 20. The range is
 * also logged.
 */
package app.cache.page;

import app.util.ActivityHelper;

import com.quamenix.kids.reader.game.learn.mutual.stacklist.StackListView;

import kotlin.jvm.internal.Intrinsics;

public final class AddTotalCardTask implements Runnable {
    public final StackListView view;
    public final int fromIndex;
    public final int toIndex;
    
    @Override
    public final void run() {
        StackListView stackListView = this.view;
        int from = fromIndex;
        int to = toIndex;
        Intrinsics.checkNotNullParameter(stackListView, "this$0");
        AnimationConfig totalCard = new AnimationConfig(20, stackListView.fastFrameMs, -1, -1, 0, 20, 4);
        // The factor is the inclusive count of positions from toIndex up to fromIndex. For
        // example, from 5 and to 2 give factor 4 and level 5, and the log line reads "total 4.0  2
        // 5".
        totalCard.factor = (from - to) + 1;
        totalCard.level = from;
        ActivityHelper.log(stackListView, new StringBuilder("total ").append(totalCard.factor).append("  ").append(to).append("  ").append(from).toString(), null);
        stackListView.taskQueue.add(totalCard);
    }
    
    public AddTotalCardTask(StackListView stackListView, int fromIndex, int toIndex) {
        this.view = stackListView;
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
    }
}
