/*
 * Runs on each frame of a letter's horizontal fling. It stores the current velocity on the letter,
 * bounces the letter off the left or right edge, and reports when the letter slows down. The
 * bounce test checks all four corners from computeCorners against boundaryLimit. The speed tests
 * combine this velocity with the letter's stored vertical velocity, which FlingUpdateY keeps
 * current, so both axes together decide when the letter counts as slow.
 */
package app.learn.play.letters;

import android.graphics.Point;

import app.cache.page.LetterStackLayout;
import app.sound.player.SoundManager;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FlingAnimation;

public final class FlingUpdateX implements DynamicAnimation.OnAnimationUpdateListener {
    public final FlingAnimation animation;
    public final int boundaryLimit;
    public final LetterStackLayout listener;
    public final MovableLetterView letterView;

    public FlingUpdateX(MovableLetterView movableLetterView, FlingAnimation flingAnimation, int limit, LetterStackLayout letterStackLayout) {
        this.letterView = movableLetterView;
        this.animation = flingAnimation;
        this.boundaryLimit = limit;
        this.listener = letterStackLayout;
    }

    @Override
    public final void onAnimationUpdate(DynamicAnimation dynamicAnimation, float value, float velocity) {
        MovableLetterView movableLetterView = this.letterView;
        FlingAnimation animation = this.animation;
        int boundaryLimit = this.boundaryLimit;
        LetterStackLayout listener = this.listener;
        // Stored before the ignoreFling check, so the vertical listener sees the current speed
        // even while bouncing is ignored.
        movableLetterView.setVelocityX(velocity);
        Point[] corners = MovableLetterView.RegionBounds.computeCorners(MovableLetterView.Companion, movableLetterView);
        Point point = corners[0];
        Point point2 = corners[1];
        Point point3 = corners[2];
        Point point4 = corners[3];
        if (!movableLetterView.ignoreFling && velocity != 0.0f) {
            int x = point.x;
            int x1;
            int x2;
            int x3;
            // Reverse when a corner reaches the right edge moving right, or the left edge moving left.
            if (x > 1 && (x1 = point2.x) > 1 && (x2 = point3.x) > 1 && (x3 = point4.x) > 1) {
                // Example: with boundaryLimit 1080, a corner at x 1079 moving at 200 reverses the
                // fling to -200.
                if ((x >= boundaryLimit - 1 || x1 >= boundaryLimit - 1 || x2 >= boundaryLimit - 1 || x3 >= boundaryLimit - 1) && velocity > 0.0f) {
                    if (movableLetterView.tryLaunchCollisionSound()) {
                        SoundManager.dispatchSoundDefault(SoundManager.instance, 5, false, 2);
                    }
                    animation.setStartVelocity(-1 * velocity);
                }
            } else if (velocity < 0.0f) {
                if (movableLetterView.tryLaunchCollisionSound()) {
                    SoundManager.dispatchSoundDefault(SoundManager.instance, 5, false, 2);
                }
                animation.setStartVelocity(velocity * -1.0f);
            }
            // Below 500 on both axes, when onLetterTouched returns false, the current position is
            // saved as the last place the letter was free of collisions.
            if (Math.max(Math.abs(velocity), Math.abs(movableLetterView.getVelocityY())) < 500.0f && !listener.onLetterTouched(movableLetterView)) {
                movableLetterView.setLastNotCollidedCoordinateX(movableLetterView.getX());
                movableLetterView.setLastNotCollidedCoordinateY(movableLetterView.getY());
            }
            // Below 80 on both axes, getLetterTag runs on every frame, so one fling can call it
            // many times.
            if (Math.max(Math.abs(velocity), Math.abs(movableLetterView.getVelocityY())) < 80.0f) {
                listener.getLetterTag(movableLetterView);
            }
        }
    }
}
