/*
 * Looks up the held letters holder's listener as a LetterStackLayout callback when run and calls
 * onStackFinished on it. If no listener is set at that moment, nothing happens.
 */
package app.game.learn.watch.anim;

import app.cache.page.LetterStackLayout;

import com.quamenix.kids.reader.game.learn.watch.LettersHolder;

/**
 * Notifies listener after letter sequence completes.
 * Sends callback via LetterStackLayout.
 */
public final class CompletionNotifyRunnable implements Runnable {
    public final LettersHolder holder;

    public CompletionNotifyRunnable(LettersHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        LetterStackLayout stackLayout = holder;
        LetterStackLayout.Callback listener = stackLayout.getListener();
        if (listener != null) {
            listener.onStackFinished();
        }
    }
}
