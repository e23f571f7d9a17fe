/*
 * Runs one step of syllable-by-syllable playback for a word held by a LettersHolder. Each run asks
 * the word to play the syllable at syllableIndex. It then restarts the animation of the
 * consecutive main letter views that spell that syllable, so sound and motion start together. When
 * the step is the word's last syllable, it posts a FinishWordRunnable with an 1100 ms delay, which
 * calls LettersHolder.animateLettersIn on the same holder.
 */
package app.learn.play.letters;

import com.quamenix.kids.reader.game.learn.play.LettersHolder;

import java.util.ArrayList;
import kotlin.jvm.internal.Intrinsics;

/**
 * Plays one syllable and restarts its letters: letterCount letters starting at
 * firstLetterIndex.
 */
public final class AnimateSyllableRunnable implements Runnable {
    /**
     * Supplies both the word to play and the list of main letter views that the letter indexes
     * below point into.
     */
    public final LettersHolder lettersHolder;
    /**
     * Zero-based position of this syllable in syllables; it is compared with the list's last index
     * to detect the final syllable.
     */
    public final int syllableIndex;
    public final int firstLetterIndex;
    public final int letterCount;
    /**
     * Only its size is read here, to decide whether this syllable ends the word.
     */
    public final ArrayList syllables;

    public AnimateSyllableRunnable(LettersHolder lettersHolder, int syllableIndex, int firstLetterIndex,
            int letterCount, ArrayList syllables) {
        this.lettersHolder = lettersHolder;
        this.syllableIndex = syllableIndex;
        this.firstLetterIndex = firstLetterIndex;
        this.letterCount = letterCount;
        this.syllables = syllables;
    }

    @Override
    public final void run() {
        LettersHolder holder = this.lettersHolder;
        int syllableIndex = this.syllableIndex;
        int letterIndex = this.firstLetterIndex;
        int letterCount = this.letterCount;
        ArrayList syllables = this.syllables;
        Intrinsics.checkNotNullParameter(holder, "this$0");
        Intrinsics.checkNotNullParameter(syllables, "$syllables");
        // Audio for the syllable starts before any letter restarts.
        holder.getWord().playSyllable(syllableIndex);
        // The end is exclusive: with firstLetterIndex 2 and letterCount 3, endIndex is 5 and
        // letters 2, 3 and 4 restart. A letterCount of 0 or less makes the guard below false, so
        // no letter is touched but the syllable still plays.
        int endIndex = letterCount + letterIndex;
        if (letterIndex < endIndex) {
            while (true) {
                int nextIndex = letterIndex + 1;
                ((MovableLetterView) holder.getMainLettersViews().get(letterIndex)).restartAnimation();
                if (nextIndex >= endIndex) {
                    break;
                }
                letterIndex = nextIndex;
            }
        }
        // Example: with 3 syllables, only the run with syllableIndex 2 schedules the finish; an
        // empty list gives -1, which never matches a valid index.
        if (syllableIndex == syllables.size() - 1) {
            // Posted on the holder rather than run directly, so animateLettersIn happens 1100 ms
            // after this last syllable starts playing.
            holder.postDelayed(new FinishWordRunnable(holder), 1100L);
        }
    }
}
