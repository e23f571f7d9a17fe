package app.core.animation;

import app.sound.player.SoundManager;

import kotlin.jvm.internal.Intrinsics;

public final class AnimationCleanupTask implements Runnable {
    public final AnimationView outer;

    public AnimationCleanupTask(AnimationView animationView) {
        this.outer = animationView;
    }

    @Override
    public final void run() {
        AnimationView animationView = outer;
        Intrinsics.checkNotNullParameter(animationView, "this$0");
        // Stops music on the shared SoundManager, not just for this view, before calling cancelAnimation.
        SoundManager.instance.stopMusic();
        animationView.cancelAnimation();
    }
}
