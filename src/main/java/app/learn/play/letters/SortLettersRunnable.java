/*
 * Sorts the holder's main letter views by x, then starts revealing them. Sorting first makes
 * LetterRevealTask walk the letters in their left-to-right order on screen, and a fresh IntRef
 * starts that walk at index 0.
 */
package app.learn.play.letters;

import java.util.Collections;

import app.wordgame.letters.LetterViewList;

import com.quamenix.kids.reader.game.learn.play.LettersHolder;

import kotlin.jvm.internal.Ref;

public final class SortLettersRunnable implements Runnable {
    public final LettersHolder holder;

    public SortLettersRunnable(LettersHolder lettersHolder) {
        this.holder = lettersHolder;
    }

    @Override
    public final void run() {
        LettersHolder lettersHolder = this.holder;
        int flag = LettersHolder.DEFAULT_FLAG;
        LetterViewList mainLettersViews = lettersHolder.getMainLettersViews();
        if (mainLettersViews.size() > 1) {
            LetterXComparator letterXComparator = new LetterXComparator();
            if (mainLettersViews.size() > 1) {
                // Collections.sort is stable, so letters with equal x keep their list order.
                Collections.sort(mainLettersViews, letterXComparator);
            }
        }
        Ref.IntRef indexRef = new Ref.IntRef();
        // run is called directly, so the first reveal step happens at once on the current thread.
        new LetterRevealTask(lettersHolder, indexRef).run();
    }
}
