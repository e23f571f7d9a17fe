/*
 * Opens a player at volume 0.2 for the stored path of soundId and makes that id the current clip,
 * using the looping and background flags from construction.
 */
package app.sound.player;

public final class SoundStartTask implements Runnable {
    public final int soundId;
    public final boolean looping;
    public final boolean background;

    public SoundStartTask(int soundId, boolean looping, boolean background) {
        super();
        this.soundId = soundId;
        this.looping = looping;
        this.background = background;
    }

    @Override
    public void run() {
        String filePath = SoundManager.soundPaths.get(soundId);

        if (filePath != null) {
            // Set before initPlayer, as that method requires; when no path is stored, the id stays
            // unchanged.
            SoundManager.currentClipId = soundId;
            SoundManager.instance.initPlayer(filePath, looping, 0.2f, background, soundId);
        }
    }
}
