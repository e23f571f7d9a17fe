/*
 * Takes the audio file delivered by AudioDecryptor.loadAudio, which initPlayer passes this
 * callback to, and readies the shared SoundManager.clipPlayer to play it. Nothing happens if clips
 * are paused or soundId is no longer SoundManager.currentClipId, so a load that finishes after
 * pauseClip or after another clip was requested is dropped. Otherwise the player is reused or
 * created, returned to idle and given the file path. It is then wired to the manager's completion
 * listener and to a MusicOnPreparedListener with this clip's id and flags, and prepared
 * asynchronously.
 */
package app.sound.player;

import android.media.MediaPlayer;

import app.util.ActivityHelper;

import java.io.File;
import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

public final class ClipPreparer extends Lambda<Unit>
  implements Function2<File, String, Unit> {

  public final int soundId;
  public final SoundManager manager;
  public final boolean useAltVolume;
  public final boolean looping;

  /**
   * Function2 declares no checked exceptions, so an IOException from prepare is thrown on
   * unwrapped through rethrow; Unit.INSTANCE is the Kotlin void result.
   */
  @Override
  public Unit invoke(File file, String path2) {
    try {
      this.prepare(file, path2);
    } catch (IOException e) {
      throw rethrow(e);
    }
    return Unit.INSTANCE;
  }

  public final void prepare(File file,
                            String path2) throws IOException {
    ActivityHelper.log(SoundManager.instance, "DECRYPT AUDIO " + SoundManager.currentClipId + ">>>" + soundId, null);
    if (!SoundManager.clipPaused && SoundManager.currentClipId == soundId) {
      ActivityHelper.log(SoundManager.instance, "INIT media player", null);
      if (SoundManager.clipPlayer == null) {
        SoundManager.clipPlayer = new MediaPlayer();
      } else {
        // MediaPlayer accepts setDataSource only in its idle state, so a playing player is stopped
        // and every reused player is reset first.
        if (SoundManager.clipPlayer.isPlaying()) {
          SoundManager.clipPlayer.stop();
          SoundManager.clipPlayer.reset();
        } else {
          SoundManager.clipPlayer.reset();
        }
      }

      try {
        ActivityHelper.log(SoundManager.instance, "set data source", null);

        if (SoundManager.clipPlayer != null) {
          SoundManager.clipPlayer.setDataSource(file.getPath());
        }
      } catch (Exception e) {
        ActivityHelper.log(SoundManager.instance, "WTF>>> " + file.getPath() + "  "
          + file.exists() + "  " + file.canRead(), null);

        // When the path is refused, the old player is reset and detached from the static field
        // before a background ReleasePlayerTask frees it, so no other code picks it up
        // mid-release; a fresh player retries the same path, and an IOException from that retry
        // leaves prepare.
        if (SoundManager.clipPlayer != null) {
          SoundManager.clipPlayer.reset();
        }

        Ref.ObjectRef<MediaPlayer> playerRef = new Ref.ObjectRef<>();
        playerRef.element = SoundManager.clipPlayer;

        SoundManager.clipPlayer = null;

        (new Thread(new ReleasePlayerTask(playerRef))).start();
        MediaPlayer tmpPlayer = new MediaPlayer();
        SoundManager.clipPlayer = tmpPlayer;
        tmpPlayer.setDataSource(file.getPath());

        ActivityHelper.log(SoundManager.instance, "WTF>>>fix", null);
      }

      ActivityHelper.log(SoundManager.instance, "set listerners", null);

      if (SoundManager.clipPlayer != null) {
        SoundManager.clipPlayer.setOnCompletionListener(manager);
      }

      if (SoundManager.clipPlayer != null) {
        SoundManager.clipPlayer.setOnPreparedListener(new MusicOnPreparedListener(soundId, useAltVolume, looping));
      }

      ActivityHelper.log(SoundManager.instance, "prepareAsync 1", null);
      if (SoundManager.clipPlayer != null) {
        SoundManager.clipPlayer.prepareAsync();
      }
      ActivityHelper.log(SoundManager.instance, "prepareAsync 2", null);

    }
  }

  public ClipPreparer(int soundId, SoundManager soundManager, boolean useAltVolume, boolean looping) {
    // Arity 2 for the Kotlin Lambda base, matching Function2.
    super(2);
    this.soundId = soundId;
    this.manager = soundManager;
    this.useAltVolume = useAltVolume;
    this.looping = looping;
  }

  // throws a checked exception on unchanged, without wrapping it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
