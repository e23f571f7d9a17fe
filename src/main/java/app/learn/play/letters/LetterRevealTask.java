/*
 * Runs the reveal step for the word shown by LettersHolder, branching on the global
 * SettingsPrefs.readBySyllables flag. The syllable branch schedules all of its work in one run.
 * The letter branch reposts this same task every 1500 ms, so indexRef is shared state across runs
 * and starts at 0 when SortLettersRunnable creates it.
 */
package app.learn.play.letters;

import app.game.screen.practice.LetterView;
import app.core.cache.SettingsPrefs;
import app.wordgame.letters.LetterNode;

import com.quamenix.kids.reader.game.learn.play.LettersHolder;

import java.util.ArrayList;

import kotlin.jvm.internal.Ref;

/**
 * Reveals a word's letters. With readBySyllables set, parts are revealed on a timer. Otherwise
 * one main letter is completed per run, and indexRef carries the position between runs.
 */
public final class LetterRevealTask implements Runnable {
    public final LettersHolder holder;
    public final Ref.IntRef indexRef;

    public LetterRevealTask(LettersHolder lettersHolder, Ref.IntRef intRef) {
        this.holder = lettersHolder;
        this.indexRef = intRef;
    }

    @Override
    public void run() {
        SettingsPrefs settingsPrefs = SettingsPrefs.INSTANCE;
        if (SettingsPrefs.readBySyllables) {
            LettersHolder lettersHolder = this.holder;
            int flag = LettersHolder.DEFAULT_FLAG;
            ArrayList<String> arrayList = lettersHolder.getWord().syllables;
            // A word with one syllable or none is animated in as a whole.
            if (arrayList.size() <= 1) {
                LettersHolder.animateLettersIn(lettersHolder);
            } else {
                int partIndex = 0;
                for (String part : arrayList) {
                    int[] range = this.holder.getWord().getSyllableBounds(partIndex);
                    int start = range[0];
                    int end = range[1];
                    LettersHolder lettersHolder2 = this.holder;
                    // Delays grow by 1100 ms per syllable: the first starts at 0, the second at
                    // 1100, the third at 2200.
                    lettersHolder2.postDelayed(new AnimateSyllableRunnable(lettersHolder2, partIndex, start, end, arrayList), partIndex * 1100);
                    partIndex++;
                }
            }
        } else {
            int flag = LettersHolder.DEFAULT_FLAG;
            // Once the index reaches the number of main letters, the task stops without
            // rescheduling.
            if (this.indexRef.element < this.holder.getMainLettersViews().size()) {
                MovableLetterView movableLetterView = (MovableLetterView) this.holder.getMainLettersViews().get(this.indexRef.element);
                MovableLetterView movableLetterView2 = movableLetterView;
                movableLetterView2.playSound(true);
                LetterNode letterNode = movableLetterView2.getLetter$app_android_buildRelease();
                // A linked letter also reveals the next one.
                if ((letterNode.parent == null ? letterNode.child : letterNode.parent) != null) {
                    ((MovableLetterView) this.holder.getMainLettersViews().get(this.indexRef.element + 1)).restartAnimation();
                    // Moving past the linked letter means it gets no separate step with its own
                    // sound.
                    this.indexRef.element++;
                }
                // Example: with four letters, indexes 0, 1 and 2 each reschedule after 1500 ms; at
                // index 3 FinishWordRunnable is posted instead.
                if (this.indexRef.element == this.holder.getMainLettersViews().size() - 1) {
                    LettersHolder lettersHolder3 = this.holder;
                    lettersHolder3.postDelayed(new FinishWordRunnable(lettersHolder3), 1500L);
                    return;
                }
                this.indexRef.element++;
                this.holder.postDelayed(this, 1500L);
            }
        }
    }
}
