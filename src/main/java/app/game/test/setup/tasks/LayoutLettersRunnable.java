/*
 * Second stage of letter setup, run on the main looper under the letterViews lock. It gives each
 * letter view a cellSize square layout. On a first fill it attaches every view transparent and
 * runs a fade-in. On an update it attaches only appended views, morphs the others to their new
 * letters and then runs a spread animation. Trimmed views are released and detached last, and the
 * whole pass is skipped once the holder's animation is stopped.
 */
package app.game.test.setup.tasks;

import android.widget.RelativeLayout;

import app.debugreport.DebugLogBuffer;
import app.game.screen.practice.LetterView;
import app.wordgame.letters.LetterNode;
import app.wordgame.letters.LetterViewList;

import com.quamenix.kids.reader.game.test.core.LettersHolderView;

import java.util.ArrayList;

import kotlin.jvm.internal.Ref;

public final class LayoutLettersRunnable implements Runnable {
    public final LettersHolderView view;
    public final int cellSize;
    public final Ref.BooleanRef isFirstInit;
    public final Ref.IntRef fromIndexToAddView;
    public final ArrayList<LetterNode> letters;
    public final int startX;
    public final int startY;
    public final LetterViewList<LetterView> lettersToRemove;

    public LayoutLettersRunnable(LettersHolderView view, int cellSize, Ref.BooleanRef isFirstInit, Ref.IntRef fromIndexToAddView, ArrayList<LetterNode> letters, int startX, int startY, LetterViewList<LetterView> lettersToRemove) {
        this.view = view;
        this.cellSize = cellSize;
        this.isFirstInit = isFirstInit;
        this.fromIndexToAddView = fromIndexToAddView;
        this.letters = letters;
        this.startX = startX;
        this.startY = startY;
        this.lettersToRemove = lettersToRemove;
    }

    @Override
    public final void run() {
        DebugLogBuffer.appendLog("GTA:initletters 8");

        if (!view.animationStopped) {
            DebugLogBuffer.appendLog("GTA:initletters 9");

            synchronized (view.letterViews) {
                DebugLogBuffer.appendLog("GTA:initletters 10");

                int letterIndex = 0;
                for (LetterView currentLetter : view.letterViews) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            cellSize,
                            cellSize
                    );

                    if (isFirstInit.element) {
                        // First init - all letters are added at once
                        view.addView(currentLetter, lp);
                        // New views start fully transparent; the fade-in or spread task runs only
                        // after every view has been handled.
                        currentLetter.setAlpha(0f);
                    } else {
                        // Update - only add new letters
                        if (fromIndexToAddView.element <= letterIndex && currentLetter.getParent() == null) {
                            view.addView(currentLetter, lp);
                            currentLetter.setAlpha(0f);
                        } else {
                            // Transform existing letter
                            currentLetter.animateTo(letters.get(letterIndex));
                        }
                    }

                    letterIndex++;
                }

                if (isFirstInit.element) {
                    // Entrance animation for the first set of letters
                    view.new FadeInTask(40).run();
                } else {
                    // Animate letters towards the updated layout
                    view.new SpreadTask(50, startX, startY, fromIndexToAddView.element).run();
                }

                // Trimmed views stay on screen until here; each is released, then detached, and
                // the list is emptied afterwards.
                if (!lettersToRemove.isEmpty()) {
                    for (LetterView letterView : lettersToRemove) {
                        letterView.release();
                        view.removeView(letterView);
                    }

                    lettersToRemove.clear();
                }

                DebugLogBuffer.appendLog("GTA:initletters 11");
            }
        }
    }
}
