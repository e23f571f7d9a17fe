/*
 * Handles the end of a letter's horizontal fling. A canceled end does nothing. An end at zero
 * velocity records that the letter has stopped on this axis. An end at any other velocity plays
 * the collision sound when the letter allows it, then restarts the same fling in the opposite
 * direction.
 */
package app.learn.play.letters;

import app.cache.page.LetterStackLayout;
import app.sound.player.SoundManager;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FlingAnimation;

public final class FlingEndX implements DynamicAnimation.OnAnimationEndListener {
    public final FlingAnimation animation;
    public final LetterStackLayout listener;
    public final MovableLetterView letterView;

    public FlingEndX(MovableLetterView movableLetterView, FlingAnimation flingAnimation, LetterStackLayout letterStackLayout) {
        this.letterView = movableLetterView;
        this.animation = flingAnimation;
        this.listener = letterStackLayout;
    }

    @Override
    public final void onAnimationEnd(DynamicAnimation dynamicAnimation, boolean canceled, float value, float velocity) {
        MovableLetterView movableLetterView = this.letterView;
        FlingAnimation animation = this.animation;
        LetterStackLayout listener = this.listener;
        if (!canceled) {
            // Only an exact 0.0f counts as stopped here.
            if (velocity == 0.0f) {
                movableLetterView.setFirstFling(false);
                movableLetterView.setVelocityX(velocity);
                // Both axes must be at rest before getLetterTag runs, so whichever of the two
                // flings stops last triggers it.
                if (movableLetterView.getVelocityY() == 0.0f) {
                    listener.getLetterTag(movableLetterView);
                    return;
                }
                return;
            }
            // Ended while still moving: bounce back and restart.
            if (movableLetterView.tryLaunchCollisionSound()) {
                SoundManager.dispatchSoundDefault(SoundManager.instance, 5, false, 2);
            }
            // Example: an end at 300 restarts the fling at -300.
            animation.setStartVelocity(velocity * -1.0f);
            animation.start();
        }
    }
}
