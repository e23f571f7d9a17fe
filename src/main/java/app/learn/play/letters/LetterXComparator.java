/*
 * Orders letter views from left to right by current x; each element must be a MovableLetterView or
 * the cast throws.
 */
package app.learn.play.letters;

import java.util.Comparator;

import app.util.ActivityHelper;

public final class LetterXComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T first, T second) {
        return ActivityHelper.compareValues(Float.valueOf(((MovableLetterView) first).getX()), Float.valueOf(((MovableLetterView) second).getX()));
    }
}
