/*
 * Restarts one letter view's animation when run; animateStagger posts one of these per view with
 * increasing delays.
 */
package app.wordgame.letters;

import app.game.screen.practice.LetterView;

import kotlin.jvm.internal.Intrinsics;

public final class LetterViewRefresher implements Runnable {
    public final LetterView view;

    public LetterViewRefresher(LetterView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        LetterView view = this.view;
        Intrinsics.checkNotNullParameter(view, "$view");
        view.restartAnimation();
    }
}
