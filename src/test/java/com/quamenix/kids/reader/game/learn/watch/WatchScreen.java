/*
 * Extends LevelScreen for the watch screen. word reads the card stack's current word, or gives
 * null when it has none. cardsUntil works like runUntil and also replays each frame onto a
 * recording canvas, which logs the destination rectangle of every bitmap the stack draws.
 */
package com.quamenix.kids.reader.game.learn.watch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.quamenix.kids.reader.game.learn.LevelScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The watch screen as a device runs it (see LevelScreen). */
final class WatchScreen extends LevelScreen<WatchActivity> {
    WatchScreen(int chapterId) {
        super(WatchActivity.class, chapterId);
    }

    String word() {
        return activity.cardStack.word == null ? null : activity.cardStack.word.getWord();
    }

    /** As runUntil, and also returns where the card stack drew each card, frame by frame. */
    List<Rect> cardsUntil(BooleanSupplier condition, int ms) throws InterruptedException {
        List<Rect> cards = new ArrayList<>();
        // The 1×1 canvas draws nothing real and only records the destination rectangles.
        Canvas recorder = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                // dst is copied because the caller may reuse that Rect for the next card.
                cards.add(new Rect(dst));
            }
        };
        for (int t = 0; t < ms && !condition.getAsBoolean(); t += 16) {
            run(16);
            // The stack is drawn again onto the recorder after each 16 ms frame, so every frame's
            // card positions are captured.
            activity.stackList.draw(recorder);
        }
        return cards;
    }
}
