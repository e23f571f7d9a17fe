/*
 * Releases up to two MediaPlayer instances, skipping any that are null.
 */
package app.sound.player;

import android.media.MediaPlayer;

public final class ReleasePlayersTask implements Runnable {
    public final MediaPlayer firstPlayer;
    public final MediaPlayer secondPlayer;

    public ReleasePlayersTask(MediaPlayer firstPlayer, MediaPlayer secondPlayer) {
        this.firstPlayer = firstPlayer;
        this.secondPlayer = secondPlayer;
    }

    @Override
    public void run() {
        MediaPlayer first = firstPlayer;
        MediaPlayer second = secondPlayer;

        // Each release has its own try block, so an exception from the first player still lets the
        // second be released and is only printed.
        if (first != null) {
            try {
                first.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (second != null) {
            try {
                second.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
