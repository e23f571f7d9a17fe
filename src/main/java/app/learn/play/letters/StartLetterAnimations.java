/*
 * Starts a word's presentation on a LettersHolder. Each letter restart and the later volume button
 * setup are posted on the holder, so they run after this method returns.
 */
package app.learn.play.letters;

import com.quamenix.kids.reader.game.learn.play.LettersHolder;

import java.util.Iterator;
import kotlin.jvm.internal.Intrinsics;

/**
 * Plays the word, then restarts each main letter 100 ms after the previous one.
 */
public final class StartLetterAnimations implements Runnable {
    public final LettersHolder lettersHolder;

    public StartLetterAnimations(LettersHolder lettersHolder) {
        this.lettersHolder = lettersHolder;
    }

    @Override
    public final void run() {
        LettersHolder holder = this.lettersHolder;
        Intrinsics.checkNotNullParameter(holder, "this$0");
        holder.getWord().playWord();
        Iterator<MovableLetterView> iterator = holder.getMainLettersViews().iterator();
        int index = 0;
        // Letters start one after another, 100 ms apart
        while (iterator.hasNext()) {
            MovableLetterView letterView = iterator.next();
            // The delay grows with position: index 0 starts at once and index 3 after 300 ms, so
            // in a 12-letter word the last letter starts at 1100 ms.
            holder.postDelayed(new LetterViewAnimator(letterView), index * 100);
            index++;
        }
        // The volume button is set up at 1000 ms whatever the word length, so with more than 11
        // letters it appears before the last letters start.
        holder.postDelayed(new VolumeButtonSetup(holder), 1000L);
    }
}
