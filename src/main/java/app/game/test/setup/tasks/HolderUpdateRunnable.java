/*
 * Runnable that starts the staggered animation of the holder view's letter list, unless that
 * view's animation has been stopped.
 */
package app.game.test.setup.tasks;

import com.quamenix.kids.reader.game.test.core.LettersHolderView;

public final class HolderUpdateRunnable implements Runnable {
    public final LettersHolderView view;

    public HolderUpdateRunnable(LettersHolderView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        if (!view.animationStopped) {
            view.letterViews.animateStagger();
        }
    }
}
