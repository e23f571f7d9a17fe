package app.cache.page;

import app.game.screen.practice.LevelPracticeActivity;

import com.quamenix.kids.reader.game.learn.mutual.stacklist.StackListView;

import kotlin.jvm.internal.Intrinsics;

public final class StackInvalidateTask implements Runnable {
    public final StackListView listView;
    public final StackListView.AnimationThread card;
    
    @Override
    public final void run() {
        StackListView listView = this.listView;
        StackListView.AnimationThread card = this.card;
        Intrinsics.checkNotNullParameter(listView, "this$0");
        Intrinsics.checkNotNullParameter(card, "this$1");
        listView.invalidate();
        // Every run redraws. Only a type-4 card whose frame has reached its task's iterations also
        // reports progress to the host.
        if (card.getAnimType() == 4) {
            if (card.getFrame() == card.getTask().maxFrame) {
                LevelPracticeActivity host = listView.host;
                // Without a host the progress update is dropped, but the redraw above has already
                // happened.
                if (host == null) return;
                host.onScrolled(card.getProgress());
            }
        }
    }
    
    public StackInvalidateTask(StackListView stackListView, StackListView.AnimationThread animationThread) {
        this.listView = stackListView;
        this.card = animationThread;
    }
}
