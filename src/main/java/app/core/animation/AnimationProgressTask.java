/*
 * Runnable that reports progress of one fifth of the view's duration to its listener, unless the
 * view is canceled by then. A duration of 1000 is reported as 200.0, and with no listener nothing
 * is called.
 */
package app.core.animation;

import kotlin.jvm.internal.Intrinsics;

public final class AnimationProgressTask implements Runnable {
    public final AnimationView outer;

    public AnimationProgressTask(AnimationView animationView) {
        this.outer = animationView;
    }

    @Override
    public final void run() {
        AnimationView animationView = outer;
        Intrinsics.checkNotNullParameter(animationView, "this$0");
        if (!animationView.getCanceled()) {
            AnimationView.AnimationListener listener = animationView.getListener();
            if (listener != null) {
                listener.onProgress(animationView.getDuration() * 0.2);
            }
        }
    }
}
