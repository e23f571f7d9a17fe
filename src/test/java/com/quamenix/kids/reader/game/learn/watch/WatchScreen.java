package com.quamenix.kids.reader.game.learn.watch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.quamenix.kids.reader.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The watch screen as a device runs it: opened with the Intent GameModeDialog sends, time passing on the main looper
 * and for the card stack's own threads together, and the window drawn every frame (Robolectric draws nothing by
 * itself, and StackListView queues its tasks from onDraw).
 */
final class WatchScreen {
    final WatchActivity activity;
    Bitmap frame;

    WatchScreen(int chapterId) {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // frames come when time passes, as on a device, instead of running each animation to its end at once
        ShadowChoreographer.setPaused(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatchActivity.class).putExtra("loadlevel", chapterId);
        activity = Robolectric.buildActivity(WatchActivity.class, intent).setup().get();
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

    /** Next is active: the word has been spoken and the stack has finished (onStackFinished). */
    boolean nextActive() {
        return activity.findViewById(R.id.btn_next).hasOnClickListeners();
    }

    String word() {
        return activity.cardStack.word == null ? null : activity.cardStack.word.getWord();
    }
}
