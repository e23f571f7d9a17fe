/*
 * Restarts the animation of one letter view when run; StartLetterAnimations posts one of these per
 * main letter to stagger their starts.
 */
package app.learn.play.letters;

import app.game.screen.practice.LetterView;
import kotlin.jvm.internal.Intrinsics;

public final class LetterViewAnimator implements Runnable {
    public final MovableLetterView movableLetterView;

    public LetterViewAnimator(MovableLetterView movableLetterView) {
        this.movableLetterView = movableLetterView;
    }

    @Override
    public final void run() {
        LetterView view = this.movableLetterView;
        Intrinsics.checkNotNullParameter(view, "$view");
        view.restartAnimation();
    }
}
