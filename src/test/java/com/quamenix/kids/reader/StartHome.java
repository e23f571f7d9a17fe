/*
 * Runs the home screen as a device would: the Play Store is installed, media files have a length,
 * and animations run in looper time. After 3 s of looper time it prints the page count, the
 * current page and each card's chapter and state. It names any dialog left showing and draws the
 * window into target/home.png. Native graphics mode is what lets the decor view draw real pixels
 * into the bitmap.
 */
package com.quamenix.kids.reader;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import app.wordgame.letters.Chapter;

import com.quamenix.kids.reader.game.HomeActivity;
import com.quamenix.kids.reader.game.HomeScreen;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.quamenix.kids.reader.game.HomeScreen.image;

/**
 * The start command (see README): runs the app as a device would, with the manifest's GameApp and then HomeActivity,
 * against the settings server stand-in, prints what the home screen shows and saves target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHome {
    @Test
    public void start() throws Exception {
        // a device: animations run in time, sound files have a length, the Play Store app is installed
        HomeScreen.playStore();
        ActivityController<HomeActivity> controller = HomeScreen.start();
        HomeActivity home = controller.get();
        // Three seconds of looper time let the welcome animation and the grid settle before
        // anything is read.
        HomeScreen.idle(3000);
        System.out.println("home: " + home.viewPager.getAdapter().getItemCount() + " pages; page "
                + (home.viewPager.getCurrentItem() + 1) + " shows:");
        // The pager's first child is read as the page shown; its "parent" view holds rows of
        // cards.
        ViewGroup rows = home.viewPager.getChildAt(0).findViewById(R.id.parent);
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                View card = row.getChildAt(c);
                Chapter chapter = (Chapter) card.getTag();
                // A visible lock icon wins; otherwise the completed background; otherwise the
                // stars drawable's name is cut to a digit, so ic_stars_inactive prints 0 and
                // ic_stars_active_2 prints 2.
                String look = card.findViewById(R.id.game_locked).getVisibility() == View.VISIBLE ? "locked"
                        : image(card.findViewById(R.id.background)).equals("ic_game_card_completed2") ? "completed"
                        : "open, " + image(card.findViewById(R.id.game_stars))
                                .replace("ic_stars_inactive", "0").replace("ic_stars_active_", "") + " stars";
                // Cards are numbered row by row with three per row, so row 1, column 0 prints as
                // card 4.
                System.out.println("  card " + (r * 3 + c + 1) + ": chapter " + chapter.id + " " + chapter.thumb + ": " + look);
            }
        }
        // No dialog may have been shown at all, in which case this is null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog shown: " + dialog.getClass().getSimpleName());
        }
        View root = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the view must have been measured
        // first, as setup does.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and mkdirs is a no-op when target already
        // exists.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        controller.pause().stop().destroy();
        HomeScreen.server.stop();
    }
}
