/*
 * Runs on each frame of a letter's vertical fling. It stores the current velocity on the letter,
 * bounces the letter off the top or bottom edge, and reports when the letter slows down. The
 * bounce test checks the y of all four corners from computeCorners against boundaryLimit. The
 * speed tests combine this velocity with the letter's stored horizontal velocity, which
 * FlingUpdateX keeps current, so both axes together decide when the letter counts as slow.
 */
package app.learn.play.letters;

import android.graphics.Point;

import app.cache.page.LetterStackLayout;
import app.sound.player.SoundManager;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FlingAnimation;

public final class FlingUpdateY implements DynamicAnimation.OnAnimationUpdateListener {
    public final FlingAnimation animation;
    public final int boundaryLimit;
    public final LetterStackLayout listener;
    public final MovableLetterView letterView;

    public FlingUpdateY(MovableLetterView movableLetterView, FlingAnimation flingAnimation, int limit, LetterStackLayout letterStackLayout) {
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
        // Stored even when ignoreFling is set or the velocity is zero, since FlingUpdateX reads it
        // for its speed tests.
        movableLetterView.setVelocityY(velocity);
        if (!movableLetterView.ignoreFling && velocity != 0.0f) {
            // Corners are computed only after the ignore and zero-velocity checks pass, unlike the
            // horizontal listener, which computes them every frame.
            Point[] corners = MovableLetterView.RegionBounds.computeCorners(MovableLetterView.Companion, movableLetterView);
            Point point = corners[0];
            Point point2 = corners[1];
            Point point3 = corners[2];
            Point point4 = corners[3];
            int y = point.y;
            int y1;
            int y2;
            int y3;
            // Reverse when a corner reaches the bottom edge moving down, or the top edge moving up.
            if (y > 1 && (y1 = point2.y) > 1 && (y2 = point3.y) > 1 && (y3 = point4.y) > 1) {
                // Example: with boundaryLimit 1920, a corner at y 1919 moving at 300 reverses the
                // fling to -300.
                if ((y >= boundaryLimit - 1 || y1 >= boundaryLimit - 1 || y2 >= boundaryLimit - 1 || y3 >= boundaryLimit - 1) && velocity > 0.0f) {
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
            if (Math.max(Math.abs(velocity), Math.abs(movableLetterView.getVelocityX())) < 500.0f && !listener.onLetterTouched(movableLetterView)) {
                movableLetterView.setLastNotCollidedCoordinateX(movableLetterView.getX());
                movableLetterView.setLastNotCollidedCoordinateY(movableLetterView.getY());
            }
            // Below 80 on both axes, getLetterTag runs on every frame, so one fling can call it
            // many times.
            if (Math.max(Math.abs(velocity), Math.abs(movableLetterView.getVelocityX())) < 80.0f) {
                listener.getLetterTag(movableLetterView);
            }
        }
    }
}
