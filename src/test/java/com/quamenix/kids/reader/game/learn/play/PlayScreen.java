/*
 * Extends LevelScreen with a finger for the play screen's letters area. lettersAway tells when the
 * outlines are shown and the letters are in the upper half. drag sends a DOWN, ten MOVEs and an UP
 * to the letter view, running two frames after each event. outline and placeAll pick the targets
 * for those drags, and word reads the holder's current word.
 */
package com.quamenix.kids.reader.game.learn.play;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.learn.play.letters.MovableLetterView;

import com.quamenix.kids.reader.R;
import com.quamenix.kids.reader.game.learn.LevelScreen;

/** The play screen as a device runs it (see LevelScreen), the child's finger given as MotionEvents to the letters area. */
final class PlayScreen extends LevelScreen<PlayActivity> {
    /**
     * The letters area, holding both the movable letters and their outline views.
     */
    final LettersHolder holder;

    PlayScreen(int chapterId) {
        super(PlayActivity.class, chapterId);
        holder = activity.findViewById(R.id.letters_area);
    }

    /** The word's outlines are shown and its letters have flown away into the upper half, where they can be taken. */
    boolean lettersAway() {
        // With no outline views the word has not been laid out yet.
        if (holder.getThumbLettersViews().isEmpty()) {
            return false;
        }
        for (MovableLetterView letter : holder.getMainLettersViews()) {
            // A letter still in the lower half has not flown away yet; letters already completed
            // are allowed to sit anywhere.
            if (!letter.completed && letter.getY() > holder.getHeight() / 2f) {
                return false;
            }
        }
        // Once the letters are up, the answer depends on whether the first outline is visible.
        return holder.getThumbLettersViews().get(0).getVisibility() == View.VISIBLE;
    }

    /** A finger on the letter (the view it lands on, even where letters overlap): DOWN, a slow move, UP over the target. */
    void drag(View letter, View target) throws InterruptedException {
        // Adding half the letter size aims at the centre of each view rather than its top-left
        // corner.
        float half = holder.getLetterSize() / 2f;
        float x = letter.getX() + half, y = letter.getY() + half;
        float tx = target.getX() + half, ty = target.getY() + half;
        touch(letter, MotionEvent.ACTION_DOWN, x, y);
        // Ten equal steps, so at i = 5 the finger is halfway between the letter and the target.
        for (int i = 1; i <= 10; i++) {
            touch(letter, MotionEvent.ACTION_MOVE, x + (tx - x) * i / 10, y + (ty - y) * i / 10);
        }
        // UP is sent to the same letter view as DOWN, at the target's centre, so that view handles
        // the whole gesture.
        touch(letter, MotionEvent.ACTION_UP, tx, ty);
    }

    void touch(int action, float x, float y) throws InterruptedException {
        // Sends the event to the letters area itself instead of to a single letter.
        touch(holder, action, x, y);
    }

    /** The letters area's own touch handling (each letter's touch listener) gets the event. */
    void touch(View view, int action, float x, float y) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, and metaState is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // Two frames follow every event, so one drag (12 events) takes 384 ms of screen time.
        run(32);
    }

    /** The first free outline of the letter's own character, or of another one. */
    MovableLetterView outline(MovableLetterView letter, boolean own) {
        for (MovableLetterView outline : holder.getThumbLettersViews()) {
            // With own true this matches the same character, with own false a different one; in
            // both cases already completed outlines are skipped, and null comes back when none is
            // left.
            if ((outline.getChar() == letter.getChar()) == own && !outline.completed) {
                return outline;
            }
        }
        return null;
    }

    /** Drops every letter not yet placed on its own outline. */
    void placeAll() throws InterruptedException {
        for (MovableLetterView letter : holder.getMainLettersViews()) {
            if (!letter.completed) {
                drag(letter, outline(letter, true));
                // The 400 ms pause lets each snap finish before the next letter is taken.
                run(400);
            }
        }
    }

    String word() {
        return holder.getWord().getWord();
    }
}
