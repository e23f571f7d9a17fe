/*
 * Waits 500 ms and then runs SortLettersRunnable on the holder, so sorting and the reveal that
 * follows it start half a second after this runs.
 */
package app.learn.play.letters;

import com.quamenix.kids.reader.game.learn.play.LettersHolder;

public final class DelayedSortRunnable implements Runnable {
    public final LettersHolder holder;

    public DelayedSortRunnable(LettersHolder lettersHolder) {
        this.holder = lettersHolder;
    }

    @Override
    public final void run() {
        LettersHolder lettersHolder = this.holder;
        int flag = LettersHolder.DEFAULT_FLAG;
        lettersHolder.postDelayed(new SortLettersRunnable(lettersHolder), 500L);
    }
}
