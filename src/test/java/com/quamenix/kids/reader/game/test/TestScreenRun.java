/*
 * Drives a GameTestActivity for one chapter under Robolectric so a test can step time, read pixels
 * back, find the slot that shows a given word's picture and tap it. The constructor takes the
 * activity through its full setup, and every other call works on the live imagesHolder view, so
 * the constructor must come first. Slot rects are read by reflection from the canvas view's
 * private page animator. Screen and art colours are both sampled at the horizontal centre, 15%
 * down, so slotOf only matches once frames have run long enough for the pictures to land.
 */
package com.quamenix.kids.reader.game.test;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.View;

import app.pageflip.anim.PageAnimator;
import app.wordgame.letters.Word;

import com.quamenix.kids.reader.R;
import com.quamenix.kids.reader.game.test.core.CanvasView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the test screen with the Intent the mode dialog sends and drives it as a device would: 10 ms frames in which
 * the window is rendered (PixelCopy renders through display lists, so the canvas redraws only when invalidated),
 * taps on the pictures, and the screen as a PNG. Pictures are told apart by their placeholder art's colour.
 */
final class TestScreenRun {
    final ActivityController<GameTestActivity> controller;
    final GameTestActivity activity;

    TestScreenRun(int chapterId) throws Exception {
        // Every data source reports a 1000 ms duration and no preparation delay, so the shadow
        // player has media info for any sound the screen loads.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameTestActivity.class).putExtra("loadlevel", chapterId);
        // setup() runs create, start, resume and visible, so the decor view is laid out before
        // screen() measures it.
        controller = Robolectric.buildActivity(GameTestActivity.class, intent).setup();
        activity = controller.get();
    }

    /** Frames until the current word's pictures have flown in (pictures load on a worker thread). */
    void awaitPictures() throws Exception {
        // This waits at most 300 frames (3 s of looper time) for active, then runs 120 more frames
        // (1.2 s) for the fly-in to land. If active never turns true, it still returns after 420
        // frames without failing.
        for (int i = 0; i < 300 && !activity.imagesHolder.active; i++) frames(1);
        frames(120);
    }

    void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // A real 2 ms sleep gives threads outside the paused looper, such as the picture
            // loader, wall-clock time to move on.
            Thread.sleep(2);
            // The bitmap is discarded; the copy is requested only so the window draws this frame.
            screen();
        }
    }

    Bitmap screen() {
        View root = activity.getWindow().getDecorView();
        // The decor must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The copy result is never checked; callers use the bitmap as returned.
        PixelCopy.request(activity.getWindow(), bitmap, result -> { }, new Handler(Looper.getMainLooper()));
        return bitmap;
    }

    void save(String name) throws Exception {
        // The path is relative to the working directory, and saving twice under the same name
        // overwrites the file.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            screen().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    Word currentWord() {
        return activity.imagesHolder.words.get(activity.imagesHolder.imageResolver.currentIndex);
    }

    /** The pictures' animations and where they land. */
    PageAnimator layout() throws Exception {
        // getDeclaredField looks only at CanvasView's own fields, and the cast assumes
        // imagesHolder is a CanvasView.
        Field field = CanvasView.class.getDeclaredField("pageAnimator");
        field.setAccessible(true);
        return (PageAnimator) field.get(activity.imagesHolder);
    }

    /** Where picture slot 0..3 lands on the canvas. */
    Rect picture(int slot) throws Exception {
        return layout().cachedRects[slot];
    }

    /** The colour the screen shows near the top of a picture, inside its frame. */
    int shownColor(Bitmap screen, int slot) throws Exception {
        Rect r = picture(slot);
        int[] at = new int[2];
        activity.imagesHolder.getLocationInWindow(at);
        // The rect is in canvas coordinates, so the canvas position in the window is added. For
        // example, with top 200 and height 400, y = 200 + 400*15/100 = 260, plus at[1]; the
        // integer division truncates.
        return screen.getPixel(at[0] + r.centerX(), at[1] + r.top + r.height() * 15 / 100);
    }

    static int artColor(Word word) {
        Bitmap art = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), word.getImageResId());
        // This samples the same relative point in the decoded art, so a match needs the art drawn
        // to fill its rect without a colour change.
        return art.getPixel(art.getWidth() / 2, art.getHeight() * 15 / 100);
    }

    /** The slot that shows this word's picture, or -1. */
    int slotOf(Word word) throws Exception {
        Bitmap screen = screen();
        // The match needs exact ARGB equality, and the first matching slot wins. The art is
        // decoded again for each slot.
        for (int slot = 0; slot < 4; slot++) if (shownColor(screen, slot) == artColor(word)) return slot;
        return -1;
    }

    void tap(int slot) throws Exception {
        Rect r = picture(slot);
        long t = SystemClock.uptimeMillis();
        // Coordinates are the rect centre in canvas space, which is what imagesHolder sees because
        // it gets the events directly. Both events share downTime t, and the up event comes 50 ms
        // later.
        activity.imagesHolder.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
        activity.imagesHolder.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0));
    }

    boolean nextEnabled() {
        // Enabled means only that btn_next has a click listener; the view's enabled flag is not
        // read.
        return shadowOf((View) activity.findViewById(R.id.btn_next)).getOnClickListener() != null;
    }
}
