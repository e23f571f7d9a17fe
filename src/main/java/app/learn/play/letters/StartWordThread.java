/*
 * Although it is a Runnable, it starts a new Thread when run: the word id is read on the calling
 * thread, and LettersHolder.arrangeLettersAsync then runs with that id and the holder on the new
 * thread.
 */
package app.learn.play.letters;

import com.quamenix.kids.reader.game.learn.play.LettersHolder;
import kotlin.jvm.internal.Intrinsics;

public final class StartWordThread implements Runnable {
    public final LettersHolder lettersHolder;

    public StartWordThread(LettersHolder lettersHolder) {
        this.lettersHolder = lettersHolder;
    }

    @Override
    public final void run() {
        LettersHolder holder = this.lettersHolder;
        Intrinsics.checkNotNullParameter(holder, "this$0");
        int wordId = holder.getWord().id;
        // A new thread is started on every run; nothing here waits for it or keeps a reference to
        // it.
        new Thread(() -> LettersHolder.arrangeLettersAsync(wordId, holder)).start();
    }
}
