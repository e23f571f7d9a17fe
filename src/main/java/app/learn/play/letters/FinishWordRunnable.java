/*
 * When run, starts LettersHolder.animateLettersIn on the stored holder; AnimateSyllableRunnable
 * posts it 1100 ms after the last syllable of a word is played.
 */
package app.learn.play.letters;

import com.quamenix.kids.reader.game.learn.play.LettersHolder;
import kotlin.jvm.internal.Intrinsics;

public final class FinishWordRunnable implements Runnable {
    public final LettersHolder lettersHolder;

    public FinishWordRunnable(LettersHolder lettersHolder) {
        this.lettersHolder = lettersHolder;
    }

    @Override
    public final void run() {
        LettersHolder holder = this.lettersHolder;
        Intrinsics.checkNotNullParameter(holder, "this$0");
        LettersHolder.animateLettersIn(holder);
    }
}
