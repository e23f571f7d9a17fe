/*
 * Lays out a row of letter views, puts a volume button just after the last visible one, and
 * animates the visible letters with three Runnable tasks that repost themselves. Each task does
 * one step per run and schedules its next step on this view with postDelayed, so steps run one
 * after another on the view's message thread. The step counters live in the task objects and are
 * never reset. SpreadTask and SlideTask stop once animationStopped is set, while FadeInTask never
 * checks it. letterViews is shared by all three tasks and by the click listener.
 */
package com.quamenix.kids.reader.game.test.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import app.game.screen.practice.LetterView;
import app.wordgame.letters.LetterViewList;
import app.ui.LetterClickListener;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quamenix.kids.reader.R;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class LettersHolderView extends RelativeLayout {

    /**
     * Passed as the defStyleAttr argument, so no default style attribute is applied.
     */
    public static final int ZERO_VALUE = 0;

    /**
     * When true, SpreadTask and SlideTask skip their next step and stop rescheduling; a SlideTask
     * built while it is true gets a zero step.
     */
    public boolean animationStopped;

    /**
     * Created and added by addVolumeButton; SlideTask moves it while sliding.
     */
    public ImageView volumeButton;

    public LetterViewList<LetterView> letterViews = new LetterViewList<>();
    /**
     * Built over the same list instance, and also set as the volume button's click handler.
     */
    public LetterClickListener<LetterView> clickListener = new LetterClickListener<>(letterViews);

    public LettersHolderView(Context context, AttributeSet attrs) {
        super(context, attrs, ZERO_VALUE);
    }

    // Adds the volume button right of the last visible letter, once.
    public final void addVolumeButton() {
        // Once the button exists, later calls do nothing.
        if (volumeButton == null) {
            LetterView lastVisible;
            try {
                // Starts past the end and walks backwards to the last letter whose visibility is
                // VISIBLE.
                ListIterator<LetterView> iterator = letterViews.listIterator(letterViews.size());

                LetterView item;
                do {
                    if (!iterator.hasPrevious()) {
                        // Reached when no letter is visible or the list is empty; caught below, so
                        // volumeButton stays null and a later call can try again.
                        throw new NoSuchElementException("List contains no element matching the predicate.");
                    }

                    item = iterator.previous();
                } while (item.getVisibility() != View.VISIBLE);

                lastVisible = item;
            } catch (NoSuchElementException e) {
                e.printStackTrace();
                return;
            }

            // Square button sized by button_square_size on both sides, truncated to whole pixels.
            LayoutParams volumeButtonLayoutParams = new LayoutParams((int) getResources().getDimension(R.dimen.button_square_size), (int) getResources().getDimension(R.dimen.button_square_size));
            volumeButton = new ImageView(getContext());
            volumeButton.setId(R.id.btn_volume);

            if (volumeButton != null) {
                volumeButton.setImageDrawable(AnimatedVectorDrawableCompat.create(getContext(), R.drawable.ic_volume));
            }

            Drawable volumeDrawable = null;
            if (volumeButton != null) {
                volumeDrawable = volumeButton.getDrawable();
            }
            if (volumeDrawable != null) {
                // 180 of 255 leaves the icon about 70% opaque.
                volumeDrawable.setAlpha(180);
            }

            if (volumeButton != null) {
                // Flush against the right edge of the last visible letter, e.g. a letter at x 300
                // with width 80 puts the button at x 380; this needs the letters already laid out.
                volumeButton.setX(lastVisible.getX() + lastVisible.getWidth());
            }
            if (volumeButton != null) {
                // Centered in this layout's height: with height 200 and a 48 px button, y = 100 -
                // 24 = 76.
                volumeButton.setY(getHeight() / 2 - getResources().getDimension(R.dimen.button_square_size) / 2);
            }
            if (volumeButton != null) {
                volumeButton.setId(R.id.btn_volume);
            }
            if (volumeButton != null) {
                volumeButton.setOnClickListener(clickListener);
            }
            addView(volumeButton, volumeButtonLayoutParams);
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // An exception while drawing children is reported to Crashlytics, wrapped with the message
        // LHTEST, instead of crashing; the rest of that frame's child drawing is skipped.
        try {
            super.dispatchDraw(canvas);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(new Throwable("LHTEST", e));
        }
    }


    // Moves the visible letters toward the target position; from limitIndex on (unless -1) they fade in instead of moving sideways.
    public final class SpreadTask implements Runnable {
        public final int totalSteps;
        public final float startX;
        public final float targetY;
        public final int limitIndex;

        public final float stepDy;
        public final float stepDx;
        public int stepCount;

        public SpreadTask(int totalSteps, float startX, float targetY, int limitIndex) {
            super();

            this.totalSteps = totalSteps;
            this.startX = startX;
            this.targetY = targetY;
            this.limitIndex = limitIndex;

            // Deltas come from the first letter in the list, visible or not, so the list must not
            // be empty; e.g. y 500, targetY 100 and 20 steps give stepDy -20, and x 0 with startX
            // 200 over 20 steps gives stepDx 10.
            stepDy = -(letterViews.get(0).getY() - targetY) / totalSteps;
            stepDx = -(letterViews.get(0).getX() - startX) / totalSteps;
        }

        @Override
        public void run() {
            // Rises from 0 on the first run to 1 on the last.
            float alpha = (float) stepCount / totalSteps;

            if (!animationStopped) {
                List<LetterView> visibleViews = new ArrayList<>();
                for (LetterView item : letterViews) {
                    if (item.getVisibility() == View.VISIBLE) {
                        visibleViews.add(item);
                    }
                }

                // Counts positions among visible letters only, so limitIndex refers to that
                // filtered order.
                int index = 0;
                for (LetterView item : visibleViews) {
                    if (stepCount == totalSteps) {
                        // The last step snaps y exactly to targetY, dropping drift from repeated
                        // float additions; x keeps where the steps left it.
                        item.setY(targetY);
                        if (index >= limitIndex && limitIndex != -1) {
                            item.setAlpha(alpha);
                        }
                    } else {
                        item.setY(item.getY() + stepDy);

                        // Letters before limitIndex move sideways; later ones only move vertically
                        // and fade. With -1 every letter moves sideways and none fade.
                        if (index < limitIndex || limitIndex == -1) {
                            item.setX(item.getX() + stepDx);
                        }

                        if (index >= limitIndex && limitIndex != -1) {
                            item.setAlpha(alpha);
                        }
                    }
                    index++;
                }

                ++stepCount;
                // Runs totalSteps + 1 times in all, with stepCount 0 through totalSteps, 5 ms
                // apart.
                if (stepCount <= totalSteps) {
                    LettersHolderView.this.postDelayed(this, 5);
                }
            }

        }

    }


    /**
     * Fades the visible letters from alpha 0 to 1 over totalSteps + 1 runs spaced 15 ms apart.
     */
    public final class FadeInTask implements Runnable {
        public final int totalSteps;

        public int elapsedSteps;

        public FadeInTask(int totalSteps) {
            super();
            this.totalSteps = totalSteps;
        }

        @Override
        public void run() {
            float alpha = (float) elapsedSteps / totalSteps;

            // Rebuilt on each run, so a letter whose visibility changes mid-fade is included or
            // left out from that step on.
            List<LetterView> visibleViews = new ArrayList<>();
            for (LetterView item : letterViews) {
                if (item.getVisibility() == View.VISIBLE) {
                    visibleViews.add(item);
                }
            }

            for (LetterView item : visibleViews) {
                item.setAlpha(alpha);
            }

            ++elapsedSteps;
            if (elapsedSteps <= totalSteps) {
                LettersHolderView.this.postDelayed(this, 15);
            }
        }
    }


    /**
     * Moves every visible letter vertically by a fixed step each run and keeps the volume button
     * level with the first visible letter.
     */
    public final class SlideTask implements Runnable {
        public final int totalSteps;
        public final float startY;

        public final float stepDistance;
        public int stepCount;

        public SlideTask(int totalSteps, float startY) {
            super();

            this.totalSteps = totalSteps;
            this.startY = startY;
            // Chosen so the first letter's bottom edge ends at startY: y 400, height 100, startY
            // 1000 and 10 steps give (1000 - 400 - 100) / 10 = 50 per step, ending at y 900. A
            // stopped animation or an empty list gives 0, which also avoids reading get(0) on an
            // empty list.
            stepDistance = (animationStopped || letterViews.size() <= 0) ? 0 : -((letterViews.get(0).getY() - startY + letterViews.get(0).getHeight()) / totalSteps);
        }

        @Override
        public void run() {
            try {
                if (!animationStopped) {
                    List<LetterView> visibleViews = new ArrayList<>();
                    for (LetterView item : letterViews) {
                        if (item.getVisibility() == View.VISIBLE) {
                            visibleViews.add(item);
                        }
                    }

                    for (LetterView item : visibleViews) {
                        item.setY(item.getY() + stepDistance);
                    }

                    // Keeps the volume button vertically centered on the first visible letter.
                    ImageView button = volumeButton;
                    if (button != null) {

                        LetterView firstVisible = null;
                        for (LetterView item : letterViews) {
                            if (item.getVisibility() == View.VISIBLE) {
                                firstVisible = item;
                                break;
                            }
                        }

                        if (firstVisible != null) {
                            button.setY(firstVisible.getY() + firstVisible.getHeight() / 2 - firstVisible.getResources().getDimension(R.dimen.button_square_size) / 2);
                        }
                    }

                    ++stepCount;
                    // With < the task runs exactly totalSteps times, one fewer than the other two
                    // tasks.
                    if (stepCount < totalSteps) {
                        LettersHolderView.this.postDelayed(this, 5);
                    }
                }

            } catch (Exception e) {
                // Any exception ends the slide, because the repost is skipped.
                e.printStackTrace();
            }
        }

    }

}
