/*
 * Runnable that plays sound effect 0 through SoundManager.
 */
package app.ui.dialog

import app.sound.player.SoundManager

/**
 * Plays the click effect so the new sound volume (already stored as "sv") can be heard.
 */
class SoundPreviewTask(val volume: Float) : Runnable {

    override fun run() {
        SoundManager.playEffect(0)
    }
}
