/*
 * Stateless singleton runnable that asks the shared SoundManager to dispatch sound 10, with null
 * and two false flags, each time it runs.
 */
package app.game.test.setup.tasks;

import app.sound.player.SoundManager;

public final class ImageRefreshOnceRunnable implements Runnable {
    public static final ImageRefreshOnceRunnable instance;

    @Override
    public final void run() {
        SoundManager.instance.dispatchSound(10, null, false, false);
    }

    static {
        instance = new ImageRefreshOnceRunnable();
    }
}
