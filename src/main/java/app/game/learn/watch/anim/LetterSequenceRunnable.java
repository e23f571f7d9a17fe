package app.game.learn.watch.anim;

import app.game.screen.practice.LetterView;

import com.quamenix.kids.reader.game.learn.watch.LettersHolder;

/**
 * Plays the word, animates the main letters one after another
 * and then notifies the holder's listener.
 */
public final class LetterSequenceRunnable implements Runnable {
    public final LettersHolder holder;

    public LetterSequenceRunnable(LettersHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        // A released holder gets no sound, no letter animations and no completion callback.
        if (holder.released) {
            return;
        }

        holder.getWord().playWord();

        // Animate letters one by one with 100ms stagger
        int delay = 0;
        // With 3 letters the animations start at 0, 100 and 200 ms, delay ends at 300, and
        // completion fires at 1000 ms.
        for (LetterView letterView : holder.getMainLettersViews()) {
            holder.postDelayed(new LetterAnimRunnable(letterView), delay);
            delay += 100;
        }

        // Notify completion after all animations finish
        // Total time: letters * 100ms + 700ms
        holder.postDelayed(
                new CompletionNotifyRunnable(holder),
                delay + 700
        );
    }
}
