/*
 * Runs the holder view's SlideTask with 50 and a target of the view height minus 10 dp, for
 * example 790 px on an 800 px view at density 1.
 */
package app.game.test.setup.tasks;

import com.quamenix.kids.reader.GameApp;
import com.quamenix.kids.reader.game.test.core.LettersHolderView;

public final class LettersDropRunnable implements Runnable {
    public final LettersHolderView view;

    public LettersDropRunnable(LettersHolderView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        float offset = 10 * GameApp.getInstance2().getResources().getDisplayMetrics().density;
        view.new SlideTask(50, view.getHeight() - offset).run();
    }
}
