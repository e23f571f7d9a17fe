package app.game.test.setup.tasks;

import app.sound.player.SoundManager;

/**
 * Shared instance that PrepareCanvasRunnable posts 50 ms after the images load; it only schedules
 * a sound.
 */
public final class ImageRefreshOnceRunnable implements Runnable {
    public static final ImageRefreshOnceRunnable instance;

    @Override
    public final void run() {
        SoundManager.schedule(SoundManager.instance, 10, false, 2);
    }

    static {
        instance = new ImageRefreshOnceRunnable();
    }
}
