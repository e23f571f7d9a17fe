/*
 * Runnable that reports a cancel of the stored animator to the view's listener. The listener is
 * read when the task runs, not when it is built, and nothing happens if none is set then.
 */
package app.core.animation;

import android.animation.Animator;

import kotlin.jvm.internal.Intrinsics;

public final class AnimationCancelTask implements Runnable {
    public final AnimationView outer;
    public final Animator animator;

    public AnimationCancelTask(AnimationView animationView, Animator animator) {
        this.outer = animationView;
        this.animator = animator;
    }

    @Override
    public final void run() {
        AnimationView animationView = outer;
        Intrinsics.checkNotNullParameter(animationView, "this$0");
        AnimationView.AnimationListener listener = animationView.getListener();
        if (listener != null) {
            listener.onAnimationCancel(animator);
        }
    }
}
