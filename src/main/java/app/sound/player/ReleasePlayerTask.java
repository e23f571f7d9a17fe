/*
 * Releases the MediaPlayer held in a shared Kotlin ObjectRef and then clears that reference.
 */
package app.sound.player;

import android.media.MediaPlayer;
import kotlin.jvm.internal.Ref;

public final class ReleasePlayerTask implements Runnable {
    public final Ref.ObjectRef playerRef;

    @Override
    public void run() {
        Ref.ObjectRef temp = playerRef;

        try {
            MediaPlayer mp = (MediaPlayer) temp.element;
            if (mp != null) {
                mp.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleared even when release throws, so a later task given the same ref sees null and skips
        // the release.
        temp.element = null;
    }

    public ReleasePlayerTask(Ref.ObjectRef temp) {
        super();
        playerRef = temp;
    }
}
