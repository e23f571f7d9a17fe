/*
 * Bridges the end of a dynamic-animation rotation to FlingStopCheck. Ended runs that were canceled
 * or still had velocity are ignored. Otherwise a check built from the view, a holder for its own
 * reference and the final rotation value is posted to the view's message queue.
 */
package app.learn.play.letters;

import kotlin.jvm.internal.Ref;
import androidx.dynamicanimation.animation.DynamicAnimation;

/**
 * End listener for the rotation fling. Only when the fling stops by itself, not canceled and at
 * zero velocity, is a FlingStopCheck posted.
 */
public final class RotationEndListener implements DynamicAnimation.OnAnimationEndListener {
    public final MovableLetterView letterView;

    public RotationEndListener(MovableLetterView movableLetterView) {
        this.letterView = movableLetterView;
    }

    @Override
    public final void onAnimationEnd(DynamicAnimation dynamicAnimation, boolean canceled, float value, float velocity) {
        MovableLetterView movableLetterView = this.letterView;
        // Exact float comparison: only an end with velocity exactly zero counts.
        if (!canceled && velocity == 0.0f) {
            Ref.ObjectRef runnableRef = new Ref.ObjectRef();
            // The holder exists before the check because the check's constructor takes it.
            FlingStopCheck flingStopCheck = new FlingStopCheck(movableLetterView, runnableRef, value);
            // The check gets a reference to itself so it can repost itself until the letter is at
            // rest.
            runnableRef.element = flingStopCheck;
            movableLetterView.post(flingStopCheck);
        }
    }
}
