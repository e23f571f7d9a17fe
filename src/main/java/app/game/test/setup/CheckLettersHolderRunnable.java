/*
 * Runnable that only checks that the activity's lettersHolder field is set. It throws Kotlin's
 * uninitialized-property exception naming lettersHolder when the field is null, and does nothing
 * otherwise.
 */
package app.game.test.setup;

import com.quamenix.kids.reader.game.test.GameTestActivity;

import kotlin.jvm.internal.Intrinsics;

public final class CheckLettersHolderRunnable implements Runnable {
    public final GameTestActivity activity;

    public CheckLettersHolderRunnable(GameTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Fails if the letters holder has not been initialized yet
        if (activity.lettersHolder == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lettersHolder");
        }
    }
}
