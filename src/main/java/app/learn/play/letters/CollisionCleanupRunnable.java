/*
 * Clears a letter's collision and frees the place it held on the letter it collided with. When
 * run, it sets letterView's collided object to null. Then, if the collision reference is a letter
 * with a list of nearest places, it removes placeRect from that list.
 */
package app.learn.play.letters;

import android.graphics.Rect;

import com.quamenix.kids.reader.game.learn.play.LettersHolder;

import java.util.ArrayList;

public final class CollisionCleanupRunnable implements Runnable {
    public final MovableLetterView letterView;
    public final Rect placeRect;
    public final Object resultOfCollision;

    public CollisionCleanupRunnable(MovableLetterView movableLetterView, Object collisionRef, Rect rect) {
        this.letterView = movableLetterView;
        this.resultOfCollision = collisionRef;
        this.placeRect = rect;
    }

    @Override
    public final void run() {
        MovableLetterView movableLetterView = this.letterView;
        Object collisionRef = this.resultOfCollision;
        Rect rect = this.placeRect;
        int flag = LettersHolder.DEFAULT_FLAG;
        movableLetterView.setCollidedObject(null);
        // resultOfCollision must be a MovableLetterView or null, or this cast throws
        // ClassCastException.
        MovableLetterView movableLetterView2 = (MovableLetterView) collisionRef;
        if (movableLetterView2 != null) {
            ArrayList<Rect> nearestPlacesToBeFilled = movableLetterView2.getNearestPlacesToBeFilled();
            if (nearestPlacesToBeFilled != null) {
                // ArrayList.remove(Object) matches by Rect.equals, so only the first Rect with the
                // same edges is removed; a missing one changes nothing.
                nearestPlacesToBeFilled.remove(rect);
            }
        }
    }
}
