package app.sound.player;

public final class DelayedPlayTask implements Runnable {
    public final String soundName;
    public final int soundId;

    public DelayedPlayTask(String soundName, int soundId) {
        super();
        this.soundName = soundName;
        this.soundId = soundId;
    }

    @Override
    public void run() {
        // Uses soundName directly as the path, not soundPaths. It plays non-looping at volume 1.0
        // with background false. It becomes the current clip, as initPlayer requires.
        SoundManager.currentClipId = soundId;
        SoundManager.instance.initPlayer(soundName, false, 1.0F, false, soundId);
    }
}
