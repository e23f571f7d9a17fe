/*
 * Sets the collided object of one MovableLetterView to null when run, so a letter marked as
 * colliding with something loses that mark once this is executed.
 */
package app.learn.play.letters;

import kotlin.jvm.internal.Intrinsics;

public final class ClearCollidedObjectRunnable implements Runnable {
    public final MovableLetterView movableLetterView;

    public ClearCollidedObjectRunnable(MovableLetterView movableLetterView) {
        this.movableLetterView = movableLetterView;
    }

    @Override
    public final void run() {
        MovableLetterView letterView = this.movableLetterView;
        Intrinsics.checkNotNullParameter(letterView, "$letterView");
        letterView.setCollidedObject(null);
    }
}
