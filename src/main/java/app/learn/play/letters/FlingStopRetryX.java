package app.learn.play.letters;

import kotlin.jvm.internal.Ref;

/**
 * End listener for a horizontal fling. Only when the fling stops by itself, not canceled and at
 * zero velocity, is a FlingStopCheck posted.
 */
public final class FlingStopRetryX implements b.k.a.b_2.j {
    public final MovableLetterView letterView;

    public FlingStopRetryX(MovableLetterView movableLetterView) {
        this.letterView = movableLetterView;
    }

    @Override
    public final void a(b.k.a.b_2 dynamicAnimation, boolean canceled, float value, float velocity) {
        MovableLetterView movableLetterView = this.letterView;
        MovableLetterView.Companion companion = MovableLetterView.Companion;
        if (!canceled && velocity == 0.0f) {
            Ref.ObjectRef runnableRef = new Ref.ObjectRef();
            FlingStopCheck flingStopCheck = new FlingStopCheck(movableLetterView, runnableRef, value);
            // The check gets a reference to itself so it can repost itself until the letter is at
            // rest.
            runnableRef.element = flingStopCheck;
            movableLetterView.post(flingStopCheck);
        }
    }
}
