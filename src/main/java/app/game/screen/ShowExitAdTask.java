/*
 * Stateless shared Runnable that only plays sound effect 9 when run.
 */
package app.game.screen;

import app.sound.player.SoundManager;

public final class ShowExitAdTask implements Runnable {

	public static final ShowExitAdTask INSTANCE = new ShowExitAdTask();

	public final void run() {
		SoundManager.playEffect(9);
	}
}
