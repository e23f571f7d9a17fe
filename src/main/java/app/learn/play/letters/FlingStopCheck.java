/*
 * Waits for a letter's flings to settle, then hands the letter to DelayedSlideRunnable, which
 * slides it one way or the other by the sign of rotation. A letter that still has a collided
 * object when it settles gets no slide.
 */
package app.learn.play.letters;

import java.util.Objects;

import kotlin.jvm.internal.Ref;
import androidx.dynamicanimation.animation.DynamicAnimation;

public final class FlingStopCheck implements Runnable {
    public final MovableLetterView letterView;
    public final Ref.ObjectRef selfRef;
    public final float rotation;

    public FlingStopCheck(MovableLetterView movableLetterView, Ref.ObjectRef selfRef, float rotation) {
        this.letterView = movableLetterView;
        this.selfRef = selfRef;
        this.rotation = rotation;
    }

    @Override
    public final void run() {
        MovableLetterView movableLetterView = this.letterView;
        Ref.ObjectRef selfRef = this.selfRef;
        float rotation = this.rotation;
        DynamicAnimation flingAnimationX = movableLetterView.getFlingAnimationX();
        // A null fling gives null here, which the comparison below treats as not running.
        Boolean runningX = flingAnimationX == null ? null : Boolean.valueOf(flingAnimationX.isRunning());
        Boolean isTrue = Boolean.TRUE;
        // Either fling reporting isRunning() as true, or a busy letter, leads to a repost every 100 ms. The
        // runnable is taken from selfRef, which must hold this check.
        if (!Objects.equals(runningX, isTrue)) {
            DynamicAnimation flingAnimationY = movableLetterView.getFlingAnimationY();
            if (!Objects.equals(flingAnimationY == null ? null : Boolean.valueOf(flingAnimationY.isRunning()), isTrue) && !movableLetterView.busy) {
                // Returning here ends the polling for good, since nothing reposts this check.
                if (movableLetterView.getCollidedObject() != null) {
                    return;
                }
                // Posted rather than run directly, so the slide starts on a later pass of the
                // view's message queue.
                movableLetterView.post(new DelayedSlideRunnable(movableLetterView, rotation));
                return;
            }
        }
        // Still moving: check again shortly.
        movableLetterView.postDelayed((Runnable) selfRef.element, 100L);
    }
}
