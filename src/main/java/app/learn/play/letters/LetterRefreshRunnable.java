/*
 * Restarts one letter view's animation when run, so the restart can be posted to a handler or a
 * view.
 */
package app.learn.play.letters;

import com.quamenix.kids.reader.game.learn.play.LettersHolder;

import app.game.screen.practice.LetterView;

public final class LetterRefreshRunnable implements Runnable {
    public final MovableLetterView letterView;

    public LetterRefreshRunnable(MovableLetterView movableLetterView) {
        this.letterView = movableLetterView;
    }

    @Override
    public final void run() {
        // The view is held as its LetterView supertype, and restartAnimation is called through
        // that type.
        LetterView view = this.letterView;
        int flag = LettersHolder.DEFAULT_FLAG;
        view.restartAnimation();
    }
}
