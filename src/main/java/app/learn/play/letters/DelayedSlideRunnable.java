package app.learn.play.letters;

import java.util.Random;

import app.game.screen.practice.LetterView;

public final class DelayedSlideRunnable implements Runnable {
    public final MovableLetterView letterView;
    public final float rotation;

    public DelayedSlideRunnable(MovableLetterView movableLetterView, float rotation) {
        this.letterView = movableLetterView;
        this.rotation = rotation;
    }

    @Override
    public final void run() {
        MovableLetterView movableLetterView = this.letterView;
        float rotation = this.rotation;
        // The slide lasts 2000 to 5999 ms with a magnitude of 5 to 14. The sign is +1 when rotation
        // is negative and -1 otherwise, including zero.
        movableLetterView.moveTo(movableLetterView.getX(), movableLetterView.getY(), (long) (new Random().nextInt(4000) + 2000), (rotation < 0.0f ? 1 : -1) * (new Random().nextInt(10) + 5), null);
    }
}
