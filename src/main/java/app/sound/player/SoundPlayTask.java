/*
 * Looks up the stored path for soundId. When one exists, it makes that id the current clip and
 * opens a player at volume 0.03 on the path plus a background suffix.
 */
package app.sound.player;

public final class SoundPlayTask implements Runnable {
    public final int soundId;
    public final String soundName;
    public final boolean looping;
    public final boolean background;

    public SoundPlayTask(int soundId, String soundName, boolean looping, boolean background) {
        super();
        this.soundId = soundId;
        this.soundName = soundName;
        this.looping = looping;
        this.background = background;
    }

    @Override
    public void run() {
        String filePath = SoundManager.soundPaths.get(soundId);

        // An id with no stored path does nothing and leaves currentClipId unchanged. For name "x",
        // the path becomes the stored path followed by sound_level_background_x.
        if (filePath != null) {
            SoundManager.currentClipId = soundId;
            // the background variant of the clip is addressed by a suffix on its path
            SoundManager.instance.initPlayer(filePath + ("sound_level_background_" + soundName), looping, 0.03F, background, soundId);
        }
    }
}
