package app.wordgame.letters;

import app.game.screen.practice.LetterView;

/**
 * Runnable so a LetterView can post it to itself with a delay.
 */
public final class LetterViewRefresher implements Runnable {
    public final LetterView view;

    public LetterViewRefresher(LetterView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        LetterView view = this.view;
        e.j.b.d_2.d(view, "$view");
        view.restartAnimation();
    }
}
