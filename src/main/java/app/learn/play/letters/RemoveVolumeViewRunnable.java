/*
 * Removes the holder's volume button view and then clears the holder's reference to it, so the
 * holder no longer points at a detached view.
 */
package app.learn.play.letters;

import com.quamenix.kids.reader.game.learn.play.LettersHolder;
import kotlin.jvm.internal.Intrinsics;

public final class RemoveVolumeViewRunnable implements Runnable {
    public final LettersHolder lettersHolder;

    public RemoveVolumeViewRunnable(LettersHolder lettersHolder) {
        this.lettersHolder = lettersHolder;
    }

    @Override
    public final void run() {
        LettersHolder holder = this.lettersHolder;
        Intrinsics.checkNotNullParameter(holder, "this$0");
        holder.removeView(holder.getVolumeView());
        holder.setVolumeView(null);
    }
}
