/*
 * Runnable that starts a fade-out of the background music over durationMs. It first checks that
 * SoundManager's music player exists and is playing. It then splits the time into ten steps and
 * posts a MusicFadeOut to SoundManager.animHandler with the start volume, the drop per step, 0 and
 * the step length.
 */
package app.sound.player;

import android.media.MediaPlayer;
import app.core.cache.SettingsPrefs;

public final class MusicFadeOutTask implements Runnable {
    public final long durationMs;

    public MusicFadeOutTask(long durationMs) {
        this.durationMs = durationMs;
    }

    @Override
    public void run() {
        long duration = durationMs;

        try {
            MediaPlayer mp = SoundManager.musicPlayer;
            // Nothing fades unless the music player exists and is playing. An exception from
            // isPlaying also aborts.
            if (mp == null) return;

            boolean isPlaying = mp.isPlaying();
            if (!isPlaying) return;
        } catch (Exception ignored) {
            return;
        }

        float totalDuration = (float) duration;
        float stepCount = 10.0f;
        float durationPerStep = totalDuration / stepCount;
        // The start level is the stored music volume setting, not a value read from the player.
        float startVolume = SettingsPrefs.INSTANCE.getMusicVolume() * 1.0f;
        // totalDuration / durationPerStep is always 10. For example, 1000 ms gives 100 ms steps
        // and, at music volume 1.0, 0.1 per step.
        float stepVolume = startVolume / (totalDuration / durationPerStep);

        SoundManager.animHandler.post(new MusicFadeOut(startVolume, stepVolume, 0.0f, durationPerStep));
    }
}
