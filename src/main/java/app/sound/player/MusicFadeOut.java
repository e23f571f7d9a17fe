/*
 * Lowers the music player's volume by volumeStep on each run and reposts itself on animHandler
 * after stepDelay; once the next level would fall below zero it sets 0 and stops. It also stops
 * when no music is playing, and any exception ends the fade silently.
 */
package app.sound.player;

import app.util.ActivityHelper;

public final class MusicFadeOut implements Runnable {

  public float currentVolume;
  public final float startVolume;
  public final float volumeStep;
  public final float stepDelay;

  public MusicFadeOut(float startVolume, float volumeStep, float endVolume, float stepDelayValue) {
    this.startVolume = startVolume;
    this.volumeStep = volumeStep;
    this.stepDelay = stepDelayValue;
    this.currentVolume = startVolume;
  }

  @Override
  public void run() {
    try {
      if (SoundManager.musicPlayer != null && SoundManager.musicPlayer.isPlaying()) {
        currentVolume -= volumeStep;
        // For example, start 1.0 and step 0.25 set 0.75, 0.5, 0.25 and 0, then the next run
        // computes -0.25 and ends at 0.
        if (currentVolume >= 0) {
          SoundManager.musicPlayer.setVolume(currentVolume, currentVolume);
          SoundManager.animHandler.postDelayed(this, ActivityHelper.toMillis (stepDelay));
        } else {
          SoundManager.musicPlayer.setVolume(0, 0);
        }
      }
    } catch (Exception e) {
    }
  }
}
