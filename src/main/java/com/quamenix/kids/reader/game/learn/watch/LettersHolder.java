/*
 * Lays out a word's letter views centred in the view and places a volume button just after the
 * last letter, then starts a letter sequence one second later. onInitLetters computes the left
 * edge and hands it to layoutLetters. onLayoutUpdated receives a left edge and either animates the
 * existing volume view to the new spot or creates and adds a new one. Drawing errors are reported
 * rather than thrown.
 */
package com.quamenix.kids.reader.game.learn.watch;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.cache.page.LetterStackLayout;
import app.game.learn.watch.anim.LetterSequenceRunnable;
import app.game.screen.practice.LetterView;
import app.wordgame.letters.LetterNode;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quamenix.kids.reader.R;

public class LettersHolder extends LetterStackLayout<LetterView> {

    /**
     * DEFAULT_STYLE, which is 0, goes to the three-argument layout constructor as its style.
     */
    public LettersHolder(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, DEFAULT_STYLE);
    }

    @Override
    public LetterView createLetterView(LetterNode letterNode, int style, boolean sound) {
        Context context = getContext();
        return new LetterView(context, letterNode, style, sound, false);
    }

    @Override
    public void onInitLetters(int[] indexesOfCompletedLetters) {

        // centre the word horizontally
        final float halfLetterCount = getLetters().size() / 2F;
        final float sizeOfLetter = (float) getLetterSize();
        final float centerX = getWidth() / 2;
        // For example, 5 letters of size 100 in a width of 1000 give half count 2.5 and centre
        // 500, so the word starts at 500 − 250 = 250. getWidth() / 2 is integer division, so a
        // width of 1001 also gives centre 500.
        final float wordStartX = centerX - halfLetterCount * sizeOfLetter;
        final int left = (int) wordStartX;
        LetterStackLayout.layoutLetters(this, left, true, null, 4, null);

        // The sequence starts 1000 ms later, on the UI thread.
        postDelayed(new LetterSequenceRunnable(this), 1000L);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Any exception while drawing children is sent to Crashlytics, wrapped under the message
        // LHWATCH, instead of being thrown. The rest of that draw pass is skipped, but the app
        // keeps running.
        try {
            super.dispatchDraw(canvas);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(new Throwable("LHWATCH", e));
        }
    }

    @Override
    public void onLayoutUpdated(int left, boolean scrollEnabled) {

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.button_square_size),
                (int) getResources().getDimension(R.dimen.button_square_size));

        // the volume button sits right after the last letter
        final int letterSize = getLetterSize();
        // For example, left 250, letter size 100 and 5 letters put the button at 250 + 500 + 10 =
        // 760.
        final float buttonX = (float) left + letterSize * getLetters().size() + 10;
        // The button's vertical centre lines up with the letters' centre. Height 400 and letter
        // size 100 give 350 (letter size / 2 is integer division), so an 80 px button starts at
        // 310.
        final float centerButtonVerticalPos = getHeight() - getLetterSize() / 2;
        final float btnVolumeVerticalPos = centerButtonVerticalPos - (int) getResources().getDimension(R.dimen.button_square_size) / 2;

        // When scrolling is enabled, an existing volume view glides to the new spot in 300 ms, and
        // with none nothing moves. Otherwise a new one is created and added at the square button
        // size.
        if (scrollEnabled) {
            ViewPropertyAnimator animation = getVolumeView() != null  ? getVolumeView().animate() : null;
            if (animation != null && (animation = animation.x(buttonX)) != null && (animation = animation.y(btnVolumeVerticalPos)) != null) {
                animation.setDuration(300L);
                animation.start();
            }

        } else {
            setVolumeView(new ImageView(getContext()));

            if (getVolumeView() != null)
                getVolumeView().setId(R.id.btn_volume);

            if (getVolumeView() != null)
                getVolumeView().setImageResource(R.drawable.ic_volume);

            if (getVolumeView() != null)
                getVolumeView().setX(buttonX);

            if (getVolumeView() != null)
                getVolumeView().setY(btnVolumeVerticalPos);

            if (getVolumeView() != null)
                getVolumeView().setOnClickListener(getLettersViewClickListener());

            addView(getVolumeView(), layoutParams);
        }
    }

    @Override
    public int getLettersCount() {
        // One more than the parent's count, e.g. 5 letters report 6.
        return super.getLettersCount() + 1;
    }

    public static final int DEFAULT_STYLE = 0;
}
