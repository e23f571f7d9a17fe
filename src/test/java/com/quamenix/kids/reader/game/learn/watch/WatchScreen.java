package com.quamenix.kids.reader.game.learn.watch;

import com.quamenix.kids.reader.game.learn.LevelScreen;

/** The watch screen as a device runs it (see LevelScreen). */
final class WatchScreen extends LevelScreen<WatchActivity> {
    WatchScreen(int chapterId) {
        super(WatchActivity.class, chapterId);
    }

    String word() {
        return activity.cardStack.word == null ? null : activity.cardStack.word.getWord();
    }
}
