/*
 * Orders letter views left to right by their current x position. Any element that is not a
 * LetterView fails the cast.
 */
package app.cache.page;

import app.game.screen.practice.LetterView;
import app.util.ActivityHelper;

import java.util.Comparator;

public final class LetterComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T first, T second) {
        return ActivityHelper.compareValues(((LetterView) first).getX(), ((LetterView) second).getX());
    }
}
