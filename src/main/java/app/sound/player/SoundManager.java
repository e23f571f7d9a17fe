/*
 * Holds all audio state as statics shared by the task and callback classes: a music player, a clip
 * player, a SoundPool for short effects, and three handler threads that serialize the work.
 * dispatchSound routes each request by its type number to a task on one of those threads. Clip and
 * effect files come from AudioDecryptor into ClipPreparer or SoundPoolLoader, whose paused-flag
 * checks keep a sound paused before its file arrives from starting. A watchdog on the main looper
 * replaces any handler thread stuck on one message.
 */
package app.sound.player;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.cache.audio.AudioDecryptor;
import app.core.cache.SettingsPrefs;
import app.util.ActivityHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;

public final class SoundManager
  implements SoundPool.OnLoadCompleteListener, MediaPlayer.OnCompletionListener {

  public static final SoundManager instance;
  public static MediaPlayer musicPlayer;
  public static MediaPlayer clipPlayer;
  public static SoundPool soundPool;
  public static LinkedHashMap<Integer, String> soundPaths;
  public static HashMap<String, Integer> loadedSoundIds;
  public static boolean musicPaused;
  public static boolean clipPaused;
  public static boolean soundPoolPaused;

  /**
   * Mask bit 4 forces looping off and bit 8 forces background off; for example mask 12 with both
   * true dispatches both as false, while mask 0 passes them through.
   */
  public static void dispatchSoundDefault(
    SoundManager soundManager,
    int type,
    String soundName,
    boolean looping,
    boolean background,
    int mask) {
    soundManager.dispatchSound(type, soundName, (mask & 4) != 0 ? false : looping, (mask & 8) != 0 ? false : background);
  }

  /**
   * Bit 2 of mask forces looping off; the name is always null and background always false, since
   * mask 8 is passed on.
   */
  public static void dispatchSoundNoName(SoundManager soundManager,
                                          int type,
                                          boolean looping,
                                          int mask) {
    dispatchSoundDefault(soundManager, type, null, (mask & 2) != 0 ? false : looping, false, 8);
  }

  public static void dispatchSoundDefault(SoundManager soundManager, int type, boolean looping, int mask) {
    dispatchSoundNoName(soundManager, type, looping, mask);
  }

  public static HandlerThread playerHandlerThread;
  public static TimedHandler playerHandler;

  public static HandlerThread animHandlerThread;
  public static TimedHandler animHandler;

  public static HandlerThread soundHandlerThread;
  public static TimedHandler soundHandler;

  public static final Handler mainHandler;

  /**
   * Records when the current message began, 0 while idle, so the watchdog can spot a long-running
   * message; once stopped it drops every later message, so a replaced thread does no more work if
   * it unblocks.
   */
  public static final class TimedHandler extends Handler {
    public boolean stopped;
    public long lastDispatchTime;

    public TimedHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void dispatchMessage(Message msg) {
      if (stopped) {
        return;
      } else {
        lastDispatchTime = System.currentTimeMillis();

        super.dispatchMessage(msg);

        lastDispatchTime = 0;
      }
    }
  }

  static {
    instance = new SoundManager();

    // Each HandlerThread is started before getLooper, which waits until that thread's looper
    // exists.
    playerHandlerThread = new HandlerThread("PlayerHandlerThread");
    playerHandlerThread.start();
    playerHandler = new TimedHandler(playerHandlerThread.getLooper());

    animHandlerThread = new HandlerThread("AnimHandlerThread");
    animHandlerThread.start();
    animHandler = new TimedHandler(animHandlerThread.getLooper());

    soundHandlerThread = new HandlerThread("SoundHandlerThread");
    soundHandlerThread.start();
    soundHandler = new TimedHandler(soundHandlerThread.getLooper());

    mainHandler = new Handler(Looper.getMainLooper());

    // Maps type numbers to asset paths: ids below 100 are effects, 100 the background music and
    // 101 a folder prefix; LinkedHashMap keeps insertion order.
    soundPaths = new LinkedHashMap<>();
    loadedSoundIds = new HashMap<>();

    // sounds
    soundPaths.put(0, "game/sounds/sound_button_click");
    soundPaths.put(1, "game/sounds/sound_letter_complete");
    soundPaths.put(6, "game/sounds/sound_image_blur");
    soundPaths.put(5, "game/sounds/sound_wall_collision");
    soundPaths.put(3, "game/sounds/sound_word_complete");
    soundPaths.put(2, "game/sounds/sound_letter_move");
    soundPaths.put(4, "game/sounds/sound_letters_fly_away");
    soundPaths.put(7, "game/sounds/sound_letter_wrong");
    soundPaths.put(8, "game/sounds/sound_exit");

    soundPaths.put(9, "game/sounds/sound_swipe3");

    soundPaths.put(10, "game/sounds/sound_test_image_fly");
    soundPaths.put(12, "game/sounds/sound_test_wrong_image_blur2");
    soundPaths.put(11, "game/sounds/sound_test_wrong_image_click");
    soundPaths.put(13, "game/sounds/sound_button_help_click");
    soundPaths.put(14, "game/sounds/sound_test_correct_image");

    soundPaths.put(15, "game/sounds/sound_test_anim_1");
    soundPaths.put(16, "game/sounds/sound_test_anim_2");
    soundPaths.put(17, "game/sounds/sound_test_anim_3");

    soundPaths.put(101, "game/");

    // musics
    soundPaths.put(100, "game/sound_home_background");

    // watchdog: replaces any handler thread stuck on one message for more than a second
    mainHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // Checks run every 2000 ms, so a stuck message is caught between one and about three
        // seconds after it starts; one starting at 500 ms is seen at 2000 ms as 1500 ms busy and
        // its thread is replaced.
        if (playerHandler.lastDispatchTime != 0
          && (System.currentTimeMillis() - playerHandler.lastDispatchTime) > 1000) {
          // Quitting, marking stopped and clearing the queue abandon the old thread's pending
          // work; the new thread gets a random name suffix.
          playerHandlerThread.quit();
          playerHandler.stopped = true;
          playerHandler.removeCallbacksAndMessages(null);
          playerHandlerThread = new HandlerThread("PlayerThread-"
            + ActivityHelper.randomGenerator(4000).randomString(100));
          playerHandlerThread.start();
          playerHandler = new TimedHandler(playerHandlerThread.getLooper());
        }

        if (soundHandler.lastDispatchTime != 0
          && (System.currentTimeMillis() - soundHandler.lastDispatchTime) > 1000) {
          soundHandlerThread.quit();
          soundHandler.stopped = true;
          soundHandler.removeCallbacksAndMessages(null);
          soundHandlerThread = new HandlerThread("SoundThread-"
            + ActivityHelper.randomGenerator(4000).randomString(100));
          soundHandlerThread.start();
          soundHandler = new TimedHandler(soundHandlerThread.getLooper());
        }

        if (animHandler.lastDispatchTime != 0
          && (System.currentTimeMillis() - animHandler.lastDispatchTime) > 1000) {
          animHandlerThread.quit();
          animHandler.stopped = true;
          animHandler.removeCallbacksAndMessages(null);
          animHandlerThread = new HandlerThread("AnimThread-"
            + ActivityHelper.randomGenerator(4000).randomString(100));
          animHandlerThread.start();
          animHandler = new TimedHandler(animHandlerThread.getLooper());
        }

        mainHandler.postDelayed(this, 2000);
      }
    }, 2000);
  }

  /**
   * While this is -1, a ClipPreparer for any non-negative id does nothing.
   */
  public static int currentClipId = -1;
  /**
   * volume is the clip's full level and duckedVolume its lowered level; VolumeFadeIn and
   * VolumeFadeOut ramp between them.
   */
  public static float volume = 1.0F;
  public static float duckedVolume = 1.0F;

  /**
   * Both fades go through playerHandler so they run in order with other clip player work.
   */
  public final void unduckTrack(int soundId, String soundName, double fadeTime) {
    playerHandler.post(new VolumeFadeTask(soundId, soundName, fadeTime));
  }

  public final void duckTrack(int soundId, String soundName) {
    playerHandler.post(new ResumeFadeTask(soundId, soundName));
  }

  public final void pauseAll(boolean soundPoolPause) {
    pauseClip();
    musicPaused = true;
    // pause throws on a player in an invalid state, so that player is reset instead.
    try {
      if (musicPlayer != null) {
        musicPlayer.pause();
      }
    } catch (Exception e) {
      e.printStackTrace();

      if (musicPlayer != null) {
        musicPlayer.reset();
      }
    }

    // soundPoolPaused also makes SoundPoolLoader skip loads that arrive while paused.
    if (soundPoolPause) {
      soundPoolPaused = true;
      try {
        if (soundPool != null) {
          soundPool.autoPause();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public final void pauseClip() {
    clipPaused = true;
    try {
      if (clipPlayer != null) {
        clipPlayer.pause();
      }
    } catch (Exception e) {
      e.printStackTrace();

      if (clipPlayer != null) {
        clipPlayer.reset();
      }
    }
  }

  public final void playAnimationSound(final String soundName) {
    animHandler.post(
      new SoundLoadTask(soundName, this));
  }

  /** Plays the sound effect with this id (see soundPaths). */
  public static void playEffect(final int id) {
    instance.dispatchSound(id, null, false, false);
  }

  public final void playSound(final int id) {
    playEffect(id);
  }

  public final void playFile(final int type, final String path) {
    boolean b = false;
    dispatchSound(type, path, b, b);
  }

  public final void dispatchSound(
    final int type,
    final String soundName, final boolean looping,
    final boolean background) {
    // Below 100 goes to soundHandler as an effect, 100 and 101 to playerHandler, 102 to
    // animHandler, and anything above 102 to soundHandler as an AutoPauseTask.
    if (type < 100) {
      soundHandler.post(
        (Runnable) (new SoundEffectTask(type)));
    } else if (type == 100) {
      playerHandler.post(
        (Runnable) (new SoundStartTask(type, looping, background)));
    } else if (type == 101) {
      playerHandler.post(
        (Runnable) (new SoundPlayTask(type, soundName, looping, background)));
    } else if (type == 102) {
      animHandler.post(
        (Runnable) (new DelayedPlayTask(soundName, type)));
    } else {
      soundHandler.post(
        (Runnable) (new AutoPauseTask(soundName)));
    }
  }

  public final void initPlayer(
    final String sfxName,
    final boolean looping, final float volume,
    final boolean useAltVolume, final int type) {
    try {
      ActivityHelper.log(this, "INIT PLAYER " + sfxName, null);

      // Clearing clipPaused lets the ClipPreparer below proceed once its file arrives.
      clipPaused = false;
      // The level is scaled by the music setting: volume 0.8 with a setting of 0.5 gives 0.4, and
      // with useAltVolume duckedVolume becomes 0.1; otherwise duckedVolume keeps its previous
      // value.
      float vol = volume * SettingsPrefs.INSTANCE.getMusicVolume();

      SoundManager.volume = vol;

      if (useAltVolume) {
        SoundManager.duckedVolume = vol / 4;
      }

      // type becomes the clip id that ClipPreparer compares with currentClipId.
      AudioDecryptor.INSTANCE.loadAudio(sfxName, new ClipPreparer(
        type, this, useAltVolume,
        looping));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void playSound(final String path) {
    try {
      if (soundPool == null) {
        // The pool is built lazily with up to 10 streams, with this manager as its load listener.
        soundPool = (new SoundPool.Builder()).setMaxStreams(10).build();
        soundPool.setOnLoadCompleteListener(this);
      }
      soundPoolPaused = false;
      Integer pooledId = loadedSoundIds.get(path);
      Integer streamId = null;

      // A cached pool id is played at the sound setting; only when none is cached does streamId
      // stay null, so the file is fetched and loaded, and onLoadComplete plays it.
      if (pooledId != null && soundPool != null) {
        streamId = soundPool.play(pooledId,
          1.0F * SettingsPrefs.INSTANCE.getSoundVolume(),
          1.0F * SettingsPrefs.INSTANCE.getSoundVolume(),
          1,
          0,
          1.0F);
      }

      if (streamId == null) {
        AudioDecryptor.INSTANCE.loadAudio(
          path, new SoundPoolLoader(path));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void release() {
    if (soundPool != null) {
      soundPool.release();
    }

    // Pool ids belong to the released pool, so the cache is cleared with it.
    soundPool = null;
    loadedSoundIds.clear();

    // Players are detached from the statics before a background thread releases them, so later
    // calls see null and build new ones.
    MediaPlayer tmpClipPlayer = clipPlayer;
    clipPlayer = null;

    MediaPlayer tmpMusicPlayer = musicPlayer;
    musicPlayer = null;

    (new Thread(new ReleasePlayersTask(tmpClipPlayer, tmpMusicPlayer))).start();
  }

  public final void stopMusic() {
    musicPaused = true;
    try {
      if (musicPlayer != null) {
        musicPlayer.stop();
      }
    } catch (Exception ee) {}

    // stop and reset are guarded separately so reset runs even when stop throws.
    try {
      if (musicPlayer != null) {
        musicPlayer.reset();
      }
    } catch (Exception ee) {}
  }

  @Override
  public void onLoadComplete(SoundPool soundPoolObj,
                              int soundId,
                              int status) {
    // Status 0 means the load succeeded. This first play uses the sound setting, as later plays do.
    if (status == 0) {
      if (soundPoolObj != null) {
        soundPoolObj.play(soundId, SettingsPrefs.INSTANCE.getSoundVolume(), SettingsPrefs.INSTANCE.getSoundVolume(), 1, 0, 1.0F);
      }
    }
  }

  @Override
  public void onCompletion(MediaPlayer mediaPlayer) {
  }
}
