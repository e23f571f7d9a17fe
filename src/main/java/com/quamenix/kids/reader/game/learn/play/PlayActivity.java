/*
 * Runs the letter-collecting play screen for one level. It restores the word and progress the
 * player stopped at, writes stack and card callbacks back into the level's current word, and saves
 * the games store after each change. onCreate finds startPosition from the current word and passes
 * it to the stack list, together with that word's completed flags and scroll progress. The card
 * stack then reports moves, scrolls and finishes through the callback methods. When the stack
 * finishes past the last word, the level gets a star bit and its current word is cleared. A
 * congratulations animation then plays, and its end or cancel callback enables the next button.
 * The current word's syllableBounds and fontSize fields are the shared state: here they hold the
 * completed flags and the scroll progress.
 */
package com.quamenix.kids.reader.game.learn.play;

import android.animation.Animator;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.cache.page.AddTotalCardTask;
import app.cache.page.LetterStackLayout;
import app.core.animation.AnimationType;
import app.core.animation.AnimationView;
import app.core.cache.GameStore;
import app.debugreport.DebugLogBuffer;
import app.game.screen.practice.LevelPracticeActivity;
import app.learn.play.letters.CollectWordsTouchListener;
import app.learn.play.letters.InitCollectWordsRunnable;
import app.learn.play.letters.MovableLetterView;
import app.sound.player.SoundManager;
import app.wordgame.letters.Chapter;
import app.wordgame.letters.Word;

import com.quamenix.kids.reader.R;
import com.quamenix.kids.reader.game.learn.mutual.stacklist.StackListView;

import java.util.Iterator;

public final class PlayActivity extends LevelPracticeActivity<MovableLetterView> implements LetterStackLayout.Callback, AnimationView.AnimationListener {

    /**
     * Starts at -1, a value no list index takes.
     */
    public static int lastPosition = -1;

    /**
     * Greys the next button and drops its listener. Taps then do nothing until onStackFinished, or
     * the congratulations animation's end or cancel, makes it active again.
     */
    @Override
    public final void onNextPressed() {
        ((ImageView) findViewById(R.id.btn_next)).setImageResource(R.drawable.ic_next_inactive);
        ((ImageView) findViewById(R.id.btn_next)).setOnClickListener(null);
    }

    @Override
    public final void bindStartWord() {
        super.bindStartWord();

        final StackListView<MovableLetterView> stackListView = stackList;
        if (stackListView != null) {
            // Runs 1500 ms after the base binding, through the list's message queue on the UI
            // thread. With no stackList nothing is scheduled.
            stackListView.postDelayed(new InitCollectWordsRunnable(this), 1500L);
        }
    }

    @Override
    public final void onStackMoved(int position) {
        final Chapter level = getLevel();
        // The position indexes level.words directly and makes that word current.
        level.currentWord = level.words.get(position);
        // Clearing syllableBounds and fontSize makes a revisited word start over. This class uses
        // those fields for completed flags and scroll progress.
        level.currentWord.syllableBounds = null;
        level.currentWord.fontSize = 0.0f;
        // Saved at once, so a restart reopens on this word.
        GameStore.instance.saveGames();
    }

    @Override
    public final void onScrolled(float progress) {
        final Word currentWord = getLevel().currentWord;
        if (currentWord != null) {
            // The progress is kept on the word so onCreate can pass it back to setup as
            // savedProgress. With no current word it is dropped, but the store is still saved.
            currentWord.fontSize = progress;
        }
        GameStore.instance.saveGames();
    }

    @Override
    public final void onCardMoved(int completedCount, int letterCount, int[] completedFlags) {
        final StackListView<MovableLetterView> stackListView = stackList;
        if (stackListView != null) {
            // Posted so the total card is added on a later UI pass with letterCount and
            // completedCount, e.g. 3 of 5 letters placed.
            stackListView.post(new AddTotalCardTask(stackListView, letterCount, completedCount));
        }
        final Chapter level = getLevel();
        Word currentWord = level.currentWord;
        if (currentWord == null) {
            // Falls back to the first word, so the flags below have a word to land on.
            level.currentWord = level.words.get(0);
        }

        currentWord = level.currentWord;
        if (currentWord != null) {
            // onCreate reads these flags back as completedFlags for the stack list setup.
            currentWord.syllableBounds = completedFlags;
        }
        // If every letter is placed and the next position is past the last word, the level is done.
        // The current word is cleared, so the next onCreate skips the start-index search.
        if (completedCount == letterCount) {
            // Without a stackList the position counts as 0, so the word is kept unless the level
            // has no words.
            int nextStackPosition = stackListView != null ? stackListView.getNextStackPosition() : 0;
            if (nextStackPosition >= getLevel().words.size()) {
                level.currentWord = null;
            }
        }
        GameStore.instance.saveGames();
    }

    @Override
    public final void onReady() {
        // Pairs with onProgress: track 101 and the level's theme go to duckTrack here and to
        // unduckTrack there, along with the progress value.
        SoundManager.instance.duckTrack(101, getLevel().theme);
    }

    @Override
    public final void onProgress(double d) {
        SoundManager.instance.unduckTrack(101, getLevel().theme, d);
    }

    @Override
    public final void onStackFinished() {
        final StackListView<MovableLetterView> list = stackList;
        // With no stackList nothing happens, not even the next button. Otherwise the next button
        // is enabled after every finished stack, whether or not it was the last word.
        if (list != null) {
            // A next position at or past the word count means the last word is done, e.g. 6 words
            // and next position 6.
            if (list.getNextStackPosition() >= getLevel().words.size()) {
                Chapter level = getLevel();
                int stars = level.stars;
                // Bit 1 is OR-ed in only while stars is below 4: 2 becomes 3, 0 becomes 1, and 4
                // or more stays as is.
                if (stars < 4) {
                    level.stars = stars | 1;
                }
                // Clearing the current word makes the next onCreate keep the inherited
                // startPosition and pass no saved flags.
                level.currentWord = null;
                GameStore.instance.saveGames();
                // -1 equals Activity.RESULT_OK.
                resultCode = -1;

                // A levelAnimation from an earlier run is reused. It is detached from its parent first,
                // because adding a view that still has a parent throws IllegalStateException.
                AnimationView animationView = levelAnimation;
                ViewParent parent = null;
                if (animationView == null) {
                    levelAnimation = new AnimationView(this);
                } else {
                    parent = animationView.getParent();
                    if (!(parent instanceof ViewGroup)) {
                        parent = null;
                    }
                    if (parent != null) {
                        ((ViewGroup) parent).removeView(levelAnimation);
                    }
                    // A reused view may still be mid-animation from an earlier run, so it is
                    // cancelled before it is shown again.
                    AnimationView animationBase = levelAnimation;
                    if (animationBase != null) {
                        animationBase.cancelAnimation();
                    }
                }
                final AnimationView safePlayTimer = levelAnimation;
                if (safePlayTimer != null) {

                    AnimationType animationType = AnimationType.PLAY_CONGRATULATIONS;
                    View findViewById = findViewById(R.id.root);
                    // Shown in the root layout with this activity as listener, so
                    // onAnimationStart, onAnimationEnd and onAnimationCancel below receive its
                    // callbacks.
                    safePlayTimer.show(animationType, (ViewGroup) findViewById, this, true);
                }

                final AnimationView safePlayTimer2 = levelAnimation;
                if (safePlayTimer2 != null) {
                    safePlayTimer2.playAnimation();
                }

            }

            ((ImageView) findViewById(R.id.btn_next)).setImageResource(R.drawable.ic_next_active);
            ((ImageView) findViewById(R.id.btn_next)).setOnClickListener(this);
        }
    }

    /**
     * Handled like an end, except the levelAnimation is kept. After the congratulations animation the next
     * button is enabled.
     */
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

        // Only a ViewGroup can remove a child. Any other ViewParent, such as the window's root, is
        // treated as no parent.
        if (!(parent instanceof ViewGroup)) {
            parent = null;
        }
        viewGroup = (ViewGroup) parent;
        if (viewGroup != null) {
            // Removing the view here leaves the root layout without it, while the reference stays
            // in levelAnimation.
            viewGroup.removeView(levelAnimation);
        }

        AnimationType animType = null;
        safeTimer = levelAnimation;
        if (safeTimer != null) {
            animType = safeTimer.getAnimType();
        }
        if (animType == AnimationType.PLAY_CONGRATULATIONS) {
            ((ImageView) findViewById(R.id.btn_next)).setImageResource(R.drawable.ic_next_active);
            ((ImageView) findViewById(R.id.btn_next)).setOnClickListener(this);
        }

    }

    @Override
    public final void onAnimationEnd(Animator animator) {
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

        AnimationType animType = null;
        safeTimer = levelAnimation;
        if (safeTimer != null) {
            animType = safeTimer.getAnimType();
        }
        // Only the congratulations animation enables the next button and releases the levelAnimation; other
        // animation types leave the levelAnimation in place.
        if (animType == AnimationType.PLAY_CONGRATULATIONS) {
            ((ImageView) findViewById(R.id.btn_next)).setImageResource(R.drawable.ic_next_active);
            ((ImageView) findViewById(R.id.btn_next)).setOnClickListener(this);
            // Dropping the reference makes the next onStackFinished build a fresh AnimationView
            // instead of reusing this one.
            levelAnimation = null;
        }

    }

    @Override
    public final void onAnimationStart(Animator animator) {
        // Passes null when there is no levelAnimation or its animation type is null.
        SoundManager.instance
                .playAnimationSound(
                        levelAnimation != null ? levelAnimation.getAnimType() == null ? null : levelAnimation.getAnimType().soundName : null);

    }

    @Override
    public final String getLogTag() {
        // The same prefix begins this class's DebugLogBuffer entries.
        return "PA";
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        DebugLogBuffer.appendLog("PA: oncreate");

        // find the index of the word the player stopped at
        if (getLevel().currentWord != null)
        {
            // Starts from the first word, without saved progress, when the current word's id is not
            // in the list. With no current word, startPosition keeps its inherited value.
            final Iterator<Word> wordIterator = getLevel().words.iterator();
            // i counts the words before the match. For example, ids 7, 9, 12 with current id 12
            // end the loop at i = 2.
            int i = 0;
            while (true) {
                if (wordIterator.hasNext()) {
                    int id = wordIterator.next().id;
                    if (id != getLevel().currentWord.id) {
                        i++;
                        continue;
                    }
                } else {
                    i = 0;
                    getLevel().currentWord = null;
                }
                break;
            }
            startPosition = i;
        }

        ((ImageView) findViewById(R.id.btn_next)).setImageResource(R.drawable.ic_next_inactive);
        ((ImageView) findViewById(R.id.btn_prev)).setVisibility(View.GONE);

        final StackListView<MovableLetterView> list = stackList;
        if (list != null) {
            final Integer[] wordIds = getLevel().getWordIds();
            final int borderColor = getLevel().borderColor;
            final int state = startPosition;
            Word currentWord = getLevel().currentWord;
            // With no current word the list gets null flags and progress 0, as after a finished
            // level has cleared it.
            int[] completedFlags = currentWord == null ? null : currentWord.syllableBounds;
            float savedProgress = currentWord == null ? 0.0f : currentWord.fontSize;
            // The third argument is false here, while the watch screen passes true. The progress
            // saved by onScrolled goes back in as the last argument.
            list.setup(wordIds, borderColor, false, state, completedFlags, savedProgress);
        }
        // letters_area is cast to LetterStackLayout, stored in cardStack, and given this activity
        // as its Callback.
        final LetterStackLayout<MovableLetterView> lettersArea = (LetterStackLayout<MovableLetterView>) findViewById(R.id.letters_area);
        cardStack = lettersArea;
        if (lettersArea != null) {
            lettersArea.setListener(this);
        }
        final RelativeLayout cardStack2 = cardStack;
        if (cardStack2 != null) {
            // The touch listener is built on this activity and set on the same letters_area view.
            CollectWordsTouchListener collectWordsTouchListener = new CollectWordsTouchListener(this);
            cardStack2.setOnTouchListener(collectWordsTouchListener);
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_play_level;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLogBuffer.appendLog("PA: ondestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLogBuffer.appendLog("PA: onpause");
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLogBuffer.appendLog("PA: onresume");
        // Clears FLAG_NOT_TOUCHABLE on every resume, so the window takes touches whether or not
        // the flag was set. Clearing an unset flag has no effect.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

}
