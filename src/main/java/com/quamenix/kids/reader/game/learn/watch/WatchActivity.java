/*
 * Runs the watch screen for a level: an introduction animation plays first, and the base word
 * binding runs only after it ends or is cancelled. While animationFinished is false, bindStartWord
 * instead posts WatchActivityRunnable to run after 50 ms. Both animation callbacks remove the
 * view, drop levelAnimation and set the flag. The previous and next buttons stay inactive until
 * onStackFinished activates them. A tap on previous reloads the earlier word's letters and scrolls
 * back, while other taps go to the base class.
 */
package com.quamenix.kids.reader.game.learn.watch;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.cache.page.AddSwipeCardTask;
import app.cache.page.LetterStackLayout;
import app.core.animation.AnimationType;
import app.core.animation.AnimationView;
import app.core.cache.GameStore;
import app.debugreport.DebugLogBuffer;
import app.game.learn.watch.anim.WatchActivityRunnable;
import app.game.screen.practice.LetterView;
import app.game.screen.practice.LevelPracticeActivity;
import app.sound.player.SoundManager;
import app.wordgame.letters.Chapter;
import app.wordgame.letters.Word;

import com.quamenix.kids.reader.R;
import com.quamenix.kids.reader.game.learn.mutual.stacklist.StackListView;

public final class WatchActivity extends LevelPracticeActivity<LetterView> implements AnimationView.AnimationListener {

    /**
     * False until onAnimationEnd or onAnimationCancel sets it. bindStartWord checks it to decide
     * between waiting and binding.
     */
    public boolean animationFinished;

    /**
     * Greys both buttons and drops their listeners. onClick calls this on every tap, so no further
     * tap fires until onStackFinished turns them back on.
     */
    @Override
    public final void onNextPressed() {
        ((ImageView) findViewById(R.id.btn_next)).setImageResource(R.drawable.ic_next_inactive);
        ((ImageView) findViewById(R.id.btn_next)).setOnClickListener(null);

        ((ImageView) findViewById(R.id.btn_prev)).setImageResource(R.drawable.ic_back_inactive);
        ((ImageView) findViewById(R.id.btn_prev)).setOnClickListener(null);
    }

    @Override
    public final void bindStartWord() {
        if (!animationFinished) {
            // With a null cardStack nothing is posted.
            final RelativeLayout cardStackView = cardStack;
            if (cardStackView != null)
                cardStackView.postDelayed(new WatchActivityRunnable(this), 50L);
        } else {
            super.bindStartWord();
        }
    }

    @Override
    public final void onReady() {
        // Track 101 and the level theme pair with unduckTrack in onProgress.
        SoundManager.instance.duckTrack(101, getLevel().theme);
    }

    @Override
    public final void onProgress(double d) {
        SoundManager.instance.unduckTrack(101, getLevel().theme, d);
    }

    @Override
    public final void onStackFinished() {
        final StackListView<LetterView> stackList = this.stackList;
        // Next is enabled after every finished stack. Previous is enabled only when the previous
        // position is 0 or above.
        final int position = stackList.getPreviousStackPosition();
        if (position >= 0) {
            ((ImageView) findViewById(R.id.btn_prev)).setImageResource(R.drawable.ic_back_active);
            ((ImageView) findViewById(R.id.btn_prev)).setOnClickListener(this);
        }
        // For example, with 6 words and previous position 4, bit 2 is OR-ed into stars while stars
        // is below 4 (1 becomes 3, 4 or more stays as is), and the store is saved.
        if (position == getLevel().words.size() - 2) {
            Chapter level = getLevel();
            int stars = level.stars;
            if (stars < 4) {
                level.stars = stars | 2;
            }
            GameStore.instance.saveGames();
            resultCode = RESULT_OK;
        }
        ((ImageView) findViewById(R.id.btn_next)).setImageResource(R.drawable.ic_next_active);
        ((ImageView) findViewById(R.id.btn_next)).setOnClickListener(this);

    }

    @Override
    public final void onCardMoved(int position, int newValue, int[] indexesOfCompletedLetters) {
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        ViewGroup viewGroup;
        ViewParent parent = null;

        AnimationView safeTimer = levelAnimation;
        if (safeTimer == null) {
            parent = null;
        } else {
            parent = safeTimer.getParent();
        }

        if (!(parent instanceof ViewGroup)) {
            parent = null;
        }
        viewGroup = (ViewGroup) parent;
        if (viewGroup != null) {
            viewGroup.removeView(levelAnimation);
        }
        // Clearing the levelAnimation and setting animationFinished lets bindStartWord go ahead.
        levelAnimation = null;
        animationFinished = true;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Same cleanup as onAnimationCancel, so whichever callback fires unblocks bindStartWord.
        ViewGroup viewGroup;
        ViewParent parent = null;

        AnimationView safeTimer = levelAnimation;
        if (safeTimer == null) {
            parent = null;
        } else {
            parent = safeTimer.getParent();
        }

        if (!(parent instanceof ViewGroup)) {
            parent = null;
        }
        viewGroup = (ViewGroup) parent;
        if (viewGroup != null) {
            viewGroup.removeView(levelAnimation);
        }

        levelAnimation = null;
        animationFinished = true;

    }

    @Override
    public final void onAnimationStart(Animator animator) {
        SoundManager.instance
                .playAnimationSound(
                        levelAnimation != null ? levelAnimation.getAnimType() == null ? null : levelAnimation.getAnimType().soundName : null);

    }

    @Override
    public void onClick(View view) {
        // Any click first fades out a running animation view.
        if (this.levelAnimation != null) {
            this.levelAnimation.fadeOut(false);
        }
        // A null view gives a null id and takes the else branch.
        Integer viewId = view == null ? null : view.getId();
        if (viewId != null && viewId == R.id.btn_prev) {
            DebugLogBuffer.appendLog("WA: click btnprev");

            // Both buttons go inactive until the next onStackFinished.
            onNextPressed();

            SoundManager.instance.dispatchSound(0, null, false, false);
            final StackListView<LetterView> list = this.stackList;
            if (list != null) {
                list.glarePending = true;
                list.post(new AddSwipeCardTask(list));
            }

            final StackListView<LetterView> list2 = this.stackList;
            // Read from the list after the swipe task is posted; the task itself runs later on the
            // UI thread.
            int position = list2.getPreviousStackPosition();
            // Positions of 0 or below load the first word.
            if (position <= 0) {
                LetterStackLayout<LetterView> letterStackLayout = this.cardStack;
                if (letterStackLayout != null) {
                    Object object = this.getLevel().words.get(0);
                    Word word = (Word) object;
                    // Each word is loaded with its own stored syllableBounds.
                    letterStackLayout.initLetters(word, word.syllableBounds);
                }
            } else {
                LetterStackLayout<LetterView> letterStackLayout = this.cardStack;
                if (letterStackLayout != null) {
                    Object object2 = this.getLevel().words.get(position);
                    Word word = (Word) object2;
                    letterStackLayout.initLetters(word, word.syllableBounds);
                }
            }

            // Scrolls back to one step per position: a 120 px step at position 3 gives scrollX 360,
            // animated over 800 ms.
            final float scrollX = computeStepWidth(cardStack.getWidth(), getLevel().getWordCount()) * position;
            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(this.getScrollView(), "scrollX", new int[]{(int) scrollX});
            objectAnimator.setDuration(800L);
            objectAnimator.start();
        } else {
            onNextPressed();
            // Other taps, including next, go to the base class after both buttons are disabled.
            super.onClick(view);
        }
    }

    @Override
    public final String getLogTag() {
        return "WA";
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);


        DebugLogBuffer.appendLog("WA: oncreate");

        app.util.ActivityHelper.log(this, "ONCREATE>>>>>>>>>>>>>start", null);

        // The animation is created before the stack list is set up, and this activity receives its
        // callbacks. Those callbacks end by setting animationFinished.
        final AnimationView animationView = new AnimationView(this);
        levelAnimation = animationView;
        final AnimationType animationType = AnimationType.WATCH_ACQUAINT;
        final View findViewById = findViewById(R.id.root);
        animationView.show(animationType, (ViewGroup) findViewById, this, true);

        final AnimationView safePlayTimer = levelAnimation;
        if (safePlayTimer != null) {
            safePlayTimer.play();
        }

        final StackListView<LetterView> stackListView = this.stackList;
        if (stackListView != null) {
            final Integer[] wordIds = this.getLevel().getWordIds();
            final int borderColor = this.getLevel().borderColor;
            final int state = this.startPosition;
            Word word = this.getLevel().currentWord;
            int[] syllableBounds = null;
            if (word != null) {
                syllableBounds = word.syllableBounds;
            }
            // The third argument is true here, unlike the play screen's false, and the progress is
            // passed as 0. startPosition comes from the base class unchanged.
            stackListView.setup(wordIds, borderColor, true, state, syllableBounds, 0.0f);
        }
        // Stored in cardStack, which bindStartWord and onClick use later.
        this.cardStack = (LetterStackLayout<LetterView>) this.findViewById(R.id.letters_area);
        final LetterStackLayout<LetterView> cardStack = this.cardStack;
        if (cardStack != null) {
            cardStack.setListener(this);
        }

        ((ImageView) findViewById(R.id.btn_next)).setImageResource(R.drawable.ic_next_inactive);
        ((ImageView) findViewById(R.id.btn_next)).setOnClickListener(null);

        ((ImageView) findViewById(R.id.btn_prev)).setImageResource(R.drawable.ic_back_inactive);
        ((ImageView) findViewById(R.id.btn_prev)).setOnClickListener(null);
        app.util.ActivityHelper.log(this, "ONCREATE>>>>>>>>>>>>>finish", null);

    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_watch_level;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLogBuffer.appendLog("WA: ondestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLogBuffer.appendLog("WA: onpause");

    }

    public static final int INITIAL_STATE = 0;
}
