package app.core.animation;

import app.sound.player.SoundManager;

import e.j.b.d_2;

public final class AnimationCleanupTask implements Runnable {
    public final AnimationView outer;

    public AnimationCleanupTask(AnimationView animationView) {
        this.outer = animationView;
    }

    @Override
    public final void run() {
        AnimationView animationView = outer;
        int i = AnimationView.DEFAULT_VALUE;
        d_2.d(animationView, "this$0");
        // Stops music on the shared SoundManager, not just for this view, before calling d.
        SoundManager.INSTANCE.stopMusic();
        animationView.d();
    }
}
