/*
 * Runs a level activity under Robolectric the way a device would. The constructor opens the
 * activity with a "loadlevel" extra. run moves the main looper and real time forward together in
 * 16 ms frames, drawing the decor view into a bitmap on every frame. runUntil polls a condition
 * between such steps, and nextActive and save read the current state. Subclasses add the touches
 * and queries specific to each screen.
 */
package com.quamenix.kids.reader.game.learn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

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
 * A level screen (play or watch) as a device runs it: opened with the Intent GameModeDialog sends, time passing on the
 * main looper and for the card stack's own threads together, and the window drawn every frame (Robolectric draws
 * nothing by itself, and StackListView queues its tasks from onDraw).
 */
public class LevelScreen<A extends Activity> {
    public final ActivityController<A> controller;
    public final A activity;
    /**
     * Created lazily on the first frame at the decor view's size and reused afterwards; it stays
     * null until run has drawn at least one frame, so save must come after a run.
     */
    public Bitmap frame;

    public LevelScreen(Class<A> screen, int chapterId) {
        // Every media source reports a 1000 ms duration with no preparation delay, so each sound
        // ends one second after it starts.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // frames come when time passes, as on a device, instead of running each animation to its end at once
        ShadowChoreographer.setPaused(true);
        // The "loadlevel" extra carries the chapter id that the level activity loads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("loadlevel", chapterId);
        controller = Robolectric.buildActivity(screen, intent).setup();
        activity = controller.get();
    }

    /** Lets ms of time pass, one 16 ms frame at a time. */
    public void run(int ms) throws InterruptedException {
        // Integer division drops any remainder: run(40) plays 2 frames (32 ms), and run(10) plays
        // none.
        for (int i = 0; i < ms / 16; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // The sleep keeps wall-clock time in step with looper time for code running on other
            // threads.
            Thread.sleep(16);
            View screen = activity.getWindow().getDecorView();
            if (frame == null) {
                frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            }
            // Drawing the whole window every frame calls onDraw on each view, which is where the
            // card stack queues its work.
            screen.draw(new Canvas(frame));
        }
    }

    /** Lets time pass until the condition holds or ms have gone by; returns the condition. */
    public boolean runUntil(BooleanSupplier condition, int ms) throws InterruptedException {
        // The condition is checked before each 48 ms step, so the loop can overshoot: ms = 100
        // runs at t = 0, 48 and 96, which is 144 ms in all.
        for (int t = 0; t < ms && !condition.getAsBoolean(); t += 48) {
            run(48);
        }
        // The condition is evaluated again so the caller gets its state after the last step.
        return condition.getAsBoolean();
    }

    /** Next is active: on watch, the word has been spoken and the stack has finished (onStackFinished). */
    public boolean nextActive() {
        // Next is active exactly when it has a click listener.
        return activity.findViewById(R.id.btn_next).hasOnClickListeners();
    }

    /**
     * Writes the last drawn frame as a PNG under target/, creating the directory if needed.
     */
    public void save(String name) throws Exception {
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/" + name)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
