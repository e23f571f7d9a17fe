/*
 * Callback that takes a music file and readies SoundManager.musicPlayer for it, unless music was
 * paused in the meantime. Unlike the clip path there is no id check, so any completed load
 * replaces the current track. The player is created or reset to idle, given the file, wired to the
 * owner's completion listener and to StartOnPreparedListener, then prepared asynchronously.
 */
package app.sound.player;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class MusicPreparer extends Lambda<Unit>
  implements Function2<File, String, Unit> {

  public final SoundManager owner;

  /**
   * A checked IOException from prepare passes through the Function2 signature unwrapped via
   * rethrow.
   */
  @Override
  public Unit invoke(File file, String path1) {
    try {
      this.prepare(file, path1);
    } catch (IOException e) {
      throw rethrow(e);
    }
    return Unit.INSTANCE;
  }

  public void prepare(File file,
                      String path1) throws IOException {
    if (!SoundManager.musicPaused) {
      MediaPlayer tmpPlayer;
      if (SoundManager.musicPlayer == null) {
        tmpPlayer = new MediaPlayer();
        SoundManager.musicPlayer = tmpPlayer;
      } else if (SoundManager.musicPlayer.isPlaying()) {
        SoundManager.musicPlayer.stop();
        SoundManager.musicPlayer.reset();
      } else {
        SoundManager.musicPlayer.reset();
      }

      try {
        if (SoundManager.musicPlayer != null) {
          SoundManager.musicPlayer.setDataSource(file.getPath());
        }
      } catch (Exception e) {
        if (SoundManager.musicPlayer != null) {
          // Falls back to a FileDescriptor when the path is rejected. If this also fails, the
          // IOException propagates. The stream is closed once the player holds the descriptor.
          try (FileInputStream in = new FileInputStream(file)) { SoundManager.musicPlayer.setDataSource(in.getFD()); }
        }
      }

      if (SoundManager.musicPlayer != null) {
        SoundManager.musicPlayer.setOnCompletionListener(owner);
      }
      if (SoundManager.musicPlayer != null) {
        SoundManager.musicPlayer.setOnPreparedListener(StartOnPreparedListener.INSTANCE);
      }
      if (SoundManager.musicPlayer != null) {
        SoundManager.musicPlayer.prepareAsync();
      }
    }

  }

  public MusicPreparer(SoundManager owner) {
    // Arity 2 for the Kotlin Lambda base, matching Function2.
    super(2);
    this.owner = owner;
  }

  // throws a checked exception on unchanged, without wrapping it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
