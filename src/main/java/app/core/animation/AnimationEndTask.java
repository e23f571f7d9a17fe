/*
 * Runnable that passes the stored animator to onAnimationEnd of the view's listener. The listener
 * is read when the task runs, so if none is set at that moment the end is dropped.
 */
package app.core.animation;

import android.animation.Animator;

import kotlin.jvm.internal.Intrinsics;

public final class AnimationEndTask implements Runnable {
    public final AnimationView outer;
    public final Animator animator;

    public AnimationEndTask(AnimationView animationView, Animator animator) {
        this.outer = animationView;
        this.animator = animator;
    }

    @Override
    public final void run() {
        AnimationView animationView = outer;
        Intrinsics.checkNotNullParameter(animationView, "this$0");
        AnimationView.AnimationListener listener = animationView.getListener();
        if (listener != null) {
            listener.onAnimationEnd(animator);
        }
    }
}
