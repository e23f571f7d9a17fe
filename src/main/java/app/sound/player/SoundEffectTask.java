/*
 * Runnable that looks up the file path registered under soundId in SoundManager.soundPaths and
 * plays it through SoundManager's shared instance.
 */
package app.sound.player;

public final class SoundEffectTask implements Runnable {
    public final int soundId;

    public SoundEffectTask(int soundId) {
        super();
        this.soundId = soundId;
    }

    @Override
    public void run() {
        String filePath = SoundManager.soundPaths.get(soundId);

        // Plays the path stored for this id through playSound. Unregistered ids do nothing.
        if (filePath != null) {
            SoundManager.instance.playSound(filePath);
        }
    }
}
