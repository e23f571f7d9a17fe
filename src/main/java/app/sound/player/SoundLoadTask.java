/*
 * Clears the music-paused flag and hands the named audio to AudioDecryptor, along with a
 * MusicPreparer bound to the given manager.
 */
package app.sound.player;

import app.cache.audio.AudioDecryptor;

public final class SoundLoadTask implements Runnable {
    public final String soundName;
    public final SoundManager manager;

    public SoundLoadTask(String soundName, SoundManager manager) {
        this.soundName = soundName;
        this.manager = manager;
    }

    @Override
    public void run() {
        String str = this.soundName;
        SoundManager mm = this.manager;

        try {
            // Reset before loading begins; StartOnPreparedListener starts a prepared player only
            // while this flag is false.
            SoundManager.musicPaused = false;

            AudioDecryptor.INSTANCE.loadAudio(str, new MusicPreparer(mm));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
