/*
 * Fades the current clip back up from the ducked level to SoundManager.volume by posting a
 * VolumeFadeIn, if a clip player exists for it. Otherwise it dispatches by soundId just as
 * ResumeFadeTask does, except that the looping players for ids 100 and 101 start with background
 * false.
 */
package app.sound.player;

import app.util.ActivityHelper;

public final class VolumeFadeTask implements Runnable {
    public final int soundId;
    public final String soundName;
    public final double fadeTime;

    public VolumeFadeTask(int soundId, String soundName, double fadeTime) {
        super();
        this.soundId = soundId;
        this.soundName = soundName;
        this.fadeTime = fadeTime;
    }

    @Override
    public void run() {
        int soundId = this.soundId;
        String soundName = this.soundName;
        double fadeTime = this.fadeTime;
        if (SoundManager.clipPlayer != null && soundId == SoundManager.currentClipId) {
            // The fade spans fadeTime*2 as converted by ActivityHelper.toDuration. Because steps
            // is duration/10, stepFraction is volumeDiff/10; for volume 0.8 and ducked 0.2 that is
            // 0.06 per step.
            float duration = ActivityHelper.toDuration(fadeTime * 2);
            float steps = duration / 10.0F;
            float volumeDiff = SoundManager.volume - SoundManager.duckedVolume;
            float stepFraction = volumeDiff / (duration / steps);
            SoundManager.playerHandler.post(new VolumeFadeIn(stepFraction, steps));
        } else if (soundId < 100) {
            SoundManager.soundHandler.post(new SoundEffectTask(soundId));
        } else if (soundId == 100) {
            SoundManager.playerHandler.post(new SoundStartTask(soundId, true, false));
        } else if (soundId == 101) {
            SoundManager.playerHandler.post(new SoundPlayTask(soundId, soundName, true, false));
        } else if (soundId == 102) {
            SoundManager.animHandler.post(new DelayedPlayTask(soundName, soundId));
        } else {
            SoundManager.soundHandler.post(new AutoPauseTask(soundName));
        }
    }
}
