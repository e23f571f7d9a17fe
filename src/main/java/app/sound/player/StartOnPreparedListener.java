/*
 * Shared stateless listener that starts a prepared MediaPlayer at the music volume from
 * SettingsPrefs, unless SoundManager.musicPaused is set.
 */
package app.sound.player;

import android.media.MediaPlayer;
import app.core.cache.SettingsPrefs;

public final class StartOnPreparedListener implements MediaPlayer.OnPreparedListener {
    public static final StartOnPreparedListener INSTANCE = new StartOnPreparedListener();

    @Override
    public final void onPrepared(MediaPlayer mp) {
        if (!SoundManager.musicPaused) {
            SettingsPrefs prefs = SettingsPrefs.INSTANCE;
            // The same volume goes to both channels, and the 1.0F factor leaves it unscaled.
            mp.setVolume(prefs.getMusicVolume() * 1.0F, prefs.getMusicVolume() * 1.0F);
            mp.start();
        }
    }
}
