/*
 * Stateless singleton runnable that passes sound 10 to the shared SoundManager's dispatchSound, so
 * one instance can be posted repeatedly.
 */
package app.game.test.setup.tasks;

import app.sound.player.SoundManager;

public final class ImageRefreshRunnable implements Runnable {
    public static final ImageRefreshRunnable instance;

    @Override
    public final void run() {
        SoundManager.instance.dispatchSound(10, null, false, false);
    }

    static {
        instance = new ImageRefreshRunnable();
    }
}
