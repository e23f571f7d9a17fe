/*
 * Tells the holder's callback, if one is set, that the stack is empty. It is posted to the main
 * looper when a result is missing, so the callback runs on the main thread.
 */
package app.learn.play.letters;

import app.cache.page.LetterStackLayout;

import com.quamenix.kids.reader.game.learn.play.LettersHolder;

public final class ListenerNotifyRunnable implements Runnable {
    public final LettersHolder holder;

    public ListenerNotifyRunnable(LettersHolder lettersHolder) {
        this.holder = lettersHolder;
    }

    @Override
    public final void run() {
        LettersHolder lettersHolder = this.holder;
        int flag = LettersHolder.DEFAULT_FLAG;
        LetterStackLayout.Callback callback = lettersHolder.getListener();
        if (callback != null) {
            callback.onStackEmptied();
        }
    }
}
