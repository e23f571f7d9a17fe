package app.learn.play.letters;

/**
 * When run, sets the letter's collided object back to null.
 */
public final class ClearCollidedObjectRunnable implements Runnable {
    public final MovableLetterView movableLetterView;

    public ClearCollidedObjectRunnable(MovableLetterView movableLetterView) {
        this.movableLetterView = movableLetterView;
    }

    @Override
    public final void run() {
        MovableLetterView letterView = this.movableLetterView;
        e.j.b.d_2.d(letterView, "$letterView");
        letterView.setCollidedObject(null);
    }
}
