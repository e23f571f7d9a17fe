package com.quamenix.kids.reader.game.learn.play;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.learn.play.letters.MovableLetterView;

import com.quamenix.kids.reader.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The play screen as a device runs it: opened with the Intent GameModeDialog sends, time passing on the main looper
 * and for the card stack's own threads together, the window drawn every frame (Robolectric draws nothing by itself,
 * and StackListView queues its tasks from onDraw), and the child's finger given as MotionEvents to the letters area.
 */
final class PlayScreen {
    final ActivityController<PlayActivity> controller;
    final PlayActivity activity;
    final LettersHolder holder;
    Bitmap frame;

    PlayScreen(int chapterId) {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowChoreographer.setPaused(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class).putExtra("loadlevel", chapterId);
        controller = Robolectric.buildActivity(PlayActivity.class, intent).setup();
        activity = controller.get();
        holder = activity.findViewById(R.id.letters_area);
    }

    /** Lets ms of time pass, one 16 ms frame at a time. */
    void run(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 16; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(16);
            View screen = activity.getWindow().getDecorView();
            if (frame == null) {
                frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            }
            screen.draw(new Canvas(frame));
        }
    }

    /** Lets time pass until the condition holds or ms have gone by; returns the condition. */
    boolean runUntil(BooleanSupplier condition, int ms) throws InterruptedException {
        for (int t = 0; t < ms && !condition.getAsBoolean(); t += 48) {
            run(48);
        }
        return condition.getAsBoolean();
    }

    /** The word's outlines are shown and its letters have flown away into the upper half, where they can be taken. */
    boolean lettersAway() {
        if (holder.getThumbLettersViews().isEmpty()) {
            return false;
        }
        for (MovableLetterView letter : holder.getMainLettersViews()) {
            if (!letter.completed && letter.getY() > holder.getHeight() / 2f) {
                return false;
            }
        }
        return holder.getThumbLettersViews().get(0).getVisibility() == View.VISIBLE;
    }

    /** A finger on the letters area: DOWN on the letter, a slow move, UP over the target. */
    void drag(View letter, View target) throws InterruptedException {
        float half = holder.getLetterSize() / 2f;
        float x = letter.getX() + half, y = letter.getY() + half;
        float tx = target.getX() + half, ty = target.getY() + half;
        touch(MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, x + (tx - x) * i / 10, y + (ty - y) * i / 10);
        }
        touch(MotionEvent.ACTION_UP, tx, ty);
    }

    void touch(int action, float x, float y) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        holder.dispatchTouchEvent(event);
        event.recycle();
        run(32);
    }

    /** The first free outline of the letter's own character, or of another one. */
    MovableLetterView outline(MovableLetterView letter, boolean own) {
        for (MovableLetterView outline : holder.getThumbLettersViews()) {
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
                run(400);
            }
        }
    }

    boolean nextActive() {
        return activity.findViewById(R.id.btn_next).hasOnClickListeners();
    }

    String word() {
        return holder.getWord().getWord();
    }

    void save(String name) throws Exception {
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/" + name)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
