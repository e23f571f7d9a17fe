/*
 * Lowers the clip player's volume from SoundManager.volume, read at construction, by volumeStep
 * per run, reposting on playerHandler, and clamps at SoundManager.duckedVolume. It stops early
 * when no clip is playing, and any exception ends it silently.
 */
package app.sound.player;

import app.util.ActivityHelper;

public final class VolumeFadeOut implements Runnable {

  public float currentVolume;
  public final float volumeStep;
  public final float stepDelay;

  public VolumeFadeOut(float step, float delay) {
    this.volumeStep = step;
    this.stepDelay = delay;
    this.currentVolume = SoundManager.volume;
  }

  @Override
  public void run() {
    try {
      if (SoundManager.clipPlayer != null && SoundManager.clipPlayer.isPlaying()) {
        currentVolume -= volumeStep;
        if (currentVolume >= SoundManager.duckedVolume) {
          SoundManager.clipPlayer.setVolume(currentVolume, currentVolume);
          SoundManager.playerHandler.postDelayed(this, ActivityHelper.toMillis(stepDelay));
        } else {
          SoundManager.clipPlayer.setVolume(SoundManager.duckedVolume, SoundManager.duckedVolume);
        }
      }
    } catch (Exception e) {
    }
  }
}
