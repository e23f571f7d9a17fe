/*
 * Auto-pauses every active stream in the shared SoundManager.soundPool, if one exists, and then
 * plays the named sound through SoundManager.instance.
 */
package app.sound.player;

import android.media.SoundPool;

public final class AutoPauseTask implements Runnable {
    public final String soundName;

    public AutoPauseTask(String soundName) {
        super();
        this.soundName = soundName;
    }

    @Override
    public void run() {
        String str = soundName;
        System.currentTimeMillis();

        try {
            SoundPool pool = SoundManager.soundPool;
            if (pool != null) {
                pool.autoPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failing autoPause is only printed, so playback still happens; a null name skips it.
        if (str != null) {
            SoundManager.instance.playSound(str);
        }
    }
}
