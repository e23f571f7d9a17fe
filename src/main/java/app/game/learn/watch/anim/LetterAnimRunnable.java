package app.game.learn.watch.anim;

import app.game.screen.practice.LetterView;

/**
 * Runnable for animating a single LetterView.
 * Posted by LetterSequenceRunnable.
 */
public final class LetterAnimRunnable implements Runnable {
    public final LetterView view;

    public LetterAnimRunnable(LetterView view) {
        this.view = view;
    }

    /**
     * Restarts the view's animation from the start; LetterSequenceRunnable posts one per letter,
     * each with its own delay.
     */
    @Override
    public final void run() {
        view.restartAnimation();
    }
}
