/*
 * Runnable that releases the shared sound manager and then finishes the held activity, so audio is
 * freed before the screen closes.
 */
package app.game.screen;

import app.sound.player.SoundManager;

import com.quamenix.kids.reader.game.HomeActivity;

public final class FinishActivityTask implements Runnable {

	public final HomeActivity activity;

	public FinishActivityTask(final HomeActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		final HomeActivity activity = this.activity;
		SoundManager.instance.release();
		activity.finish();
	}
}
