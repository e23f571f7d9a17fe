/*
 * With a clip player on the current clip, this records a ducked volume and posts a fade down on
 * the player handler. Otherwise it dispatches playback by soundId: a sound effect below 100,
 * looping background players for 100 and 101, a delayed play for 102, and auto-pause-then-play for
 * any larger id.
 */
package app.sound.player;

public final class ResumeFadeTask implements Runnable {
    public final int soundId;
    public final String soundName;

    public ResumeFadeTask(int soundId, String soundName) {
        super();
        this.soundId = soundId;
        this.soundName = soundName;
    }

    @Override
    public void run() {
        int soundId = this.soundId;
        String soundName = this.soundName;
        if (SoundManager.clipPlayer != null && soundId == SoundManager.currentClipId) {
            float duration = (float)500;
            // With a duration of 500 this gives 50 steps. duration/steps is always 10, so
            // stepFraction works out to volumeDiff/10.
            float steps = duration / 10.0F;
            float volume = SoundManager.volume;
            // The fade goes down to the ducked level, a quarter of volume. For example, volume 0.8
            // stores 0.2 and fades by 0.6, which is 0.06 per step.
            SoundManager.duckedVolume = volume / 4;
            float volumeDiff = volume - volume / 4;
            float stepFraction = volumeDiff / (duration / steps);
            SoundManager.playerHandler.post(new VolumeFadeOut(stepFraction, steps));
        } else if (soundId < 100) {
            SoundManager.soundHandler.post(new SoundEffectTask(soundId));
        } else if (soundId == 100) {
            // background is true here, unlike the matching branch in VolumeFadeTask.
            SoundManager.playerHandler.post(new SoundStartTask(soundId, true, true));
        } else if (soundId == 101) {
            SoundManager.playerHandler.post(new SoundPlayTask(soundId, soundName, true, true));
        } else if (soundId == 102) {
            SoundManager.animHandler.post(new DelayedPlayTask(soundName, soundId));
        } else {
            SoundManager.soundHandler.post(new AutoPauseTask(soundName));
        }
    }
}
