/*
 * Starts a prepared MediaPlayer with the volume and looping chosen at construction, but only while
 * clips are not paused and no other clip has since become current. If either check fails, the
 * player is left prepared but not started.
 */
package app.sound.player;

import android.media.MediaPlayer;
import app.util.ActivityHelper;

public final class MusicOnPreparedListener implements MediaPlayer.OnPreparedListener {

    public final int soundId;
    public final boolean useAltVolume;
    public final boolean looping;

    public MusicOnPreparedListener(int soundId, boolean useAltVolume, boolean looping) {
        super();
        this.soundId = soundId;
        this.useAltVolume = useAltVolume;
        this.looping = looping;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
            boolean clipPaused = SoundManager.clipPaused;
            int currentClipId = SoundManager.currentClipId;

            // only start if this player still belongs to the current clip
            if (!clipPaused && currentClipId == soundId) {
                SoundManager manager = SoundManager.instance;

                ActivityHelper.log(manager, "mediaplayer start 1", null);

                ActivityHelper.log(manager, "mediaplayer start 2", null);

                boolean altVolume = useAltVolume;
                // useAltVolume selects the ducked level instead of the normal SoundManager.volume.
                // The chosen value goes to both channels.
                float volume = altVolume ? SoundManager.duckedVolume : SoundManager.volume;

                mp.setVolume(volume, volume);

                mp.setLooping(looping);

                // Started only after the volume is set, so it never plays at full volume.
                mp.start();

                ActivityHelper.log(manager, "mediaplayer start 3", null);
            }
    }
}
