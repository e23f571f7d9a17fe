/*
 * Runnable that calls play on the given view when it runs, so the next play can be scheduled as a
 * task.
 */
package app.core.animation;

import kotlin.jvm.internal.Intrinsics;

public final class AnimationStepTask implements Runnable {
    public final AnimationView outer;

    public AnimationStepTask(AnimationView animationView) {
        this.outer = animationView;
    }

    @Override
    public final void run() {
        AnimationView animationView = outer;
        Intrinsics.checkNotNullParameter(animationView, "this$0");
        animationView.play();
    }
}
