/*
 * Stateless shared Runnable that, when run, only plays sound effect 9.
 */
package app.game.screen;

import app.sound.player.SoundManager;

public final class ShowHintTask implements Runnable {

	public static final ShowHintTask INSTANCE = new ShowHintTask();

	public final void run() {
		SoundManager.playEffect(9);
	}
}
