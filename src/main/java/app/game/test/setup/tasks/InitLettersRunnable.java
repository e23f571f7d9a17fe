/*
 * Builds or updates the holder's letter views for one word, then posts the visual part to the main
 * thread. It loads the word's letter nodes and sizes square cells to fit the holder. Under the
 * letterViews lock, it either creates one view per letter or trims or extends the existing list to
 * the new count. The results go to a LayoutLettersRunnable on the main looper: whether this was a
 * first fill, the first appended index and the trimmed views. Both stages stop once
 * animationStopped is set.
 */
package app.game.test.setup.tasks;

import android.os.Handler;
import android.os.Looper;

import app.core.cache.GameStore;
import app.debugreport.DebugLogBuffer;
import app.game.screen.practice.LetterView;
import app.wordgame.letters.LetterNode;
import app.wordgame.letters.LetterViewList;
import app.wordgame.letters.Word;

import com.quamenix.kids.reader.GameApp;
import com.quamenix.kids.reader.R;
import com.quamenix.kids.reader.game.test.core.LettersHolderView;

import java.util.ArrayList;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.Ref;

public final class InitLettersRunnable implements Runnable {
    public final Word word;
    public final LettersHolderView view;

    public InitLettersRunnable(Word word, LettersHolderView view) {
        this.word = word;
        this.view = view;
    }

    @Override
    public final void run() {
        DebugLogBuffer.appendLog("GTA:initletters 2");
        System.currentTimeMillis();

        ArrayList<LetterNode> letters = new ArrayList<>();
        // The list handed to loadSounds is the one whose size and order drive the cell size, the
        // view count and the later animateTo targets.
        GameStore.strategy.loadSounds(word.getWord(), letters, word.syllables);

        int lettersCount = letters.size();
        // Ref holders carry values set inside the lock to the layout pass; -1 means no views were
        // appended, as on a first fill or a trim.
        Ref.BooleanRef isFirstInit = new Ref.BooleanRef();
        Ref.IntRef fromIndexToAddView = new Ref.IntRef();
        fromIndexToAddView.element = -1;

        LetterViewList<LetterView> lettersToRemove = new LetterViewList<>();

        view.letterViews.currentWord = word;

        int measuredWidth = view.getWidth();
        int actualHeight = (int) view.getResources().getDimension(R.dimen.test_letter_holder_height);

        // One spare cell is reserved, then the cell is capped at the holder height dimension: a
        // 600 px holder with 5 letters gives 600/6 = 100 px unless the dimension is smaller.
        int cellSize = measuredWidth / (lettersCount + 1);
        if (cellSize >= actualHeight) {
            cellSize = actualHeight;
        }

        int startX = 0;
        // Centring the row: with 4 letters of 100 px in a 600 px view, 300 - 200 = 100, spanning
        // 100 to 500; with 5 letters, 300 - 250 = 50.
        if (lettersCount % 2 == 0) {
            startX = view.getWidth() / 2 - (lettersCount / 2) * cellSize;
        } else {
            startX = (int) (view.getWidth() / 2 - ((lettersCount / 2f) * cellSize));
        }

        // Calculate startY - vertical center
        int startY = (int) view.getHeight() / 2 - cellSize / 2;

        DebugLogBuffer.appendLog("GTA:initletters 3");

        // LayoutLettersRunnable locks the same list, so the list changes here and its layout pass
        // do not overlap.
        synchronized (view.letterViews) {
            DebugLogBuffer.appendLog("GTA:initletters 4");

            // A stop seen after taking the lock ends the run with no views created or removed and
            // nothing posted.
            if (view.animationStopped) {
                return;
            }

            DebugLogBuffer.appendLog("GTA:initletters 5");

            if (view.letterViews.isEmpty()) {
                isFirstInit.element = true;

                // Place all letters at their final X/Y positions
                int letterIndex = 0;
                for (LetterNode letter : letters) {
                    LetterView letterView = new LetterView(
                            view.getContext(),
                            letter,
                            1,
                            true,
                            true
                    );

                    letterView.setX(letterIndex * cellSize + startX);
                    letterView.setY(startY);

                    letterView.completed = true;
                    letterView.setOnClickListener(view.clickListener);
                    view.letterViews.add(letterView);

                    letterIndex++;
                }
            } else {
                // With equal counts the list is left as is, and every existing view is later
                // morphed to its new letter.
                if (view.letterViews.size() != letters.size()) {
                    if (view.letterViews.size() > letters.size()) {
                        // Surplus views come off the tail into lettersToRemove; for example, 6
                        // views for a 4-letter word drops the last 2. They stay attached until the
                        // layout pass removes them.
                        while (view.letterViews.size() != letters.size()) {
                            // Remove from the end
                            ArrayList<LetterView> viewList = view.letterViews;
                            if (viewList.isEmpty()) {
                                throw new NoSuchElementException("List is empty.");
                            }
                            lettersToRemove.add(
                                    viewList.remove(viewList.size() - 1)
                            );
                        }
                    } else if (view.letterViews.size() < letters.size()) {
                        // The old size is the first appended index; the layout pass attaches only
                        // views at or after it that have no parent.
                        fromIndexToAddView.element = view.letterViews.size();
                        for (int i = fromIndexToAddView.element; i < letters.size(); i++) {
                            LetterView letterView = new LetterView(
                                    view.getContext(),
                                    letters.get(i),
                                    1,
                                    true,
                                    true
                            );

                            // New letters start at the bottom, one cell plus 10 dp up, rather than
                            // at startY; SpreadTask is given startY.
                            int letterY = view.getHeight() - cellSize - (int) (10 * GameApp.getInstance2().getResources().getDisplayMetrics().density);
                            letterView.setX(i * cellSize + startX);
                            letterView.setY(letterY);

                            letterView.completed = true;
                            letterView.setOnClickListener(view.clickListener);
                            view.letterViews.add(letterView);
                        }
                    }
                }
            }

            DebugLogBuffer.appendLog("GTA:initletters 6");
        }

        // Checked again after the lock is released, so a stop in between skips posting the layout
        // pass.
        if (!view.animationStopped) {
            DebugLogBuffer.appendLog("GTA:initletters 7");

            Looper mainLooper = Looper.getMainLooper();
            // Attaching and animating views must happen on the main thread, so that work is posted
            // to a Handler on the main looper.
            new Handler(mainLooper).post(new LayoutLettersRunnable(
                view,
                cellSize,
                isFirstInit,
                fromIndexToAddView,
                letters,
                startX,
                startY,
                lettersToRemove
            ));
        }
    }
}
