/*
 * Lists each launch animation with its asset path, layout mode, anchor view and voice-over path,
 * passed to the constructor in that order. The enum only holds these values for the code that
 * plays them, and each entry's voice-over path shares its base name with its animation.
 */
package app.core.animation;

import com.quamenix.kids.reader.R;

/**
 * The launch animations: Lottie JSON asset, how AnimationView lays it out (1: square in a bottom
 * corner, 2: full width at the bottom, 4: above the view anchorId) and the voice-over asset.
 */
public enum AnimationType {
    HOME_LETS_START_LEARNING("anim/home_lets_start_learning.json", 1, 0, "es/audio/anim/home_lets_start_learning"),
    HOME_LETS_PLAY_AND_STUDY("anim/home_lets_play_and_study.json", 1, 0, "es/audio/anim/home_lets_play_and_study"),
    HOME_GLAD_TO_SEE_U("anim/home_glad_to_see_u.json", 1, 0, "es/audio/anim/home_glad_to_see_u"),
    /**
     * The only entry with layout mode 4 and so the only one naming an anchor view; all others pass
     * 0 as anchorId.
     */
    HOME_YOU_NEED_TO_COLLECT("anim/home_you_need_to_collect.json", 4, R.id.test_icon, "es/audio/anim/home_you_need_to_collect"),
    PLAY_COLLECT_THE_WORDS("anim/play_collect_the_words.json", 1, 0, "es/audio/anim/play_collect_the_words"),
    PLAY_CONGRATULATIONS("anim/play_congratulations.json", 2, 0, "es/audio/anim/play_congratulations"),
    WATCH_ACQUAINT("anim/watch_acquaint.json", 1, 0, "es/audio/anim/watch_acquaint"),
    TEST_DO_U_READY("anim/test_do_u_ready.json", 1, 0, "es/audio/anim/test_do_u_ready"),
    TEST_AGAIN_CORRECT("anim/test_again_correct.json", 1, 0, "es/audio/anim/test_again_correct"),
    TEST_WOOHOO("anim/test_woohoo.json", 2, 0, "es/audio/anim/test_woohoo");

    /** Asset path of the Lottie JSON, also its cache key. */
    public final String path;
    /**
     * Only the values 1, 2 and 4 occur among the entries.
     */
    public final int layoutMode;
    /** View id the animation is placed above (layout mode 4 only). */
    public final int anchorId;
    /** Asset path of the voice-over played when the animation starts. */
    public final String soundName;

    AnimationType(String path, int layoutMode, int anchorId, String soundName) {
        this.path = path;
        this.layoutMode = layoutMode;
        this.anchorId = anchorId;
        this.soundName = soundName;
    }
}
