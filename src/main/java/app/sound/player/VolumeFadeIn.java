/*
 * Raises the clip player's volume from SoundManager.duckedVolume, read at construction, by
 * volumeStep per run, reposting on playerHandler, and clamps at SoundManager.volume. For example,
 * ducked 0.1, full 0.4 and step 0.1 set about 0.2, 0.3 and 0.4, then hold 0.4.
 */
package app.sound.player;

import app.util.ActivityHelper;

public final class VolumeFadeIn implements Runnable {

  public float currentVolume;
  public final float volumeStep;
  public final float stepDelay;

  public VolumeFadeIn(float step, float delay) {
    this.volumeStep = step;
    this.stepDelay = delay;
    this.currentVolume = SoundManager.duckedVolume;
  }

  @Override
  public void run() {
    try {
      if (SoundManager.clipPlayer != null && SoundManager.clipPlayer.isPlaying()) {
        currentVolume += volumeStep;
        if (currentVolume <= SoundManager.volume) {
          SoundManager.clipPlayer.setVolume(currentVolume, currentVolume);
          SoundManager.playerHandler.postDelayed(this, ActivityHelper.toMillis(stepDelay));
        } else {
          SoundManager.clipPlayer.setVolume(SoundManager.volume, SoundManager.volume);
        }
      }
    } catch (Exception e) {
    }
  }
}
