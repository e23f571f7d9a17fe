/*
 * Takes a delivered effect file and loads it into SoundManager.soundPool at priority 1, storing
 * the pool id under soundName, the key playSound looks up. Nothing is loaded while the pool is
 * paused or released.
 */
package app.sound.player;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class SoundPoolLoader extends Lambda<Unit>
  implements Function2<File, String, Unit> {

  public final String soundName;

  @Override
  public Unit invoke(File file, String path) {
    this.load(file, path);
    return Unit.INSTANCE;
  }

  public final void load(File file,
                         String path) {
    if (!SoundManager.soundPoolPaused && SoundManager.soundPool != null) {
      int poolId = SoundManager.soundPool.load(file.getPath(), 1);

      SoundManager.loadedSoundIds.put(soundName, poolId);
    }

  }

  public SoundPoolLoader(String soundName) {
    super(2);
    this.soundName = soundName;
  }
}
