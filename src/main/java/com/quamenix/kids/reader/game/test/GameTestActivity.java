/*
 * Runs one test chapter screen, stepping a canvas of images through its levels and recording
 * completion when the last one is done. onCreate finds the views, posts setup runnables to the
 * background image, letters holder and canvas, and plays a TEST_DO_U_READY animation. The
 * animationView field holds the current animation; the end and cancel callbacks detach it and set
 * it to null, and showAnimation and onClick check it first. onClick either moves the canvas to its
 * next image, loading it on a new thread, or on the last level marks the chapter complete, may
 * unlock a chapter, saves and finishes. onPause and onDestroy stop sound, canvas work and letter
 * views.
 */
package com.quamenix.kids.reader.game.test;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

import app.util.ActivityHelper;
import app.core.animation.AnimationType;
import app.core.animation.AnimationView;
import app.core.cache.GameStore;
import app.debugreport.DebugLogBuffer;
import app.wordgame.letters.Chapter;
import app.wordgame.letters.Word;
import app.game.screen.TimedActivity;
import app.game.screen.practice.LetterView;
import app.game.test.setup.CheckLettersHolderRunnable;
import app.game.test.setup.ImageViewSetupRunnable;
import app.game.test.setup.PrepareCanvasRunnable;
import app.game.test.setup.tasks.CanvasLastImageLambda;
import app.game.test.setup.tasks.ImageResolver;
import app.game.test.setup.tasks.InitLettersRunnable;
import app.game.test.setup.tasks.ThumbnailLoadTask;
import app.kids.game.base.screen.test.tasks.NextImageCallback;
import app.sound.player.SoundManager;

import com.quamenix.kids.reader.GameApp;
import com.quamenix.kids.reader.R;
import com.quamenix.kids.reader.game.test.core.CanvasView;
import com.quamenix.kids.reader.game.test.core.LettersHolderView;
import com.quamenix.kids.reader.views.CustomRelativeLayout;

import java.util.Iterator;
import java.util.Objects;
import java.util.Random;

public final class GameTestActivity extends TimedActivity implements View.OnClickListener, AnimationView.AnimationListener {

    public LettersHolderView lettersHolder;
    public CanvasView imagesHolder;
    public HorizontalScrollView scrollView;
    /**
     * Null whenever no animation is attached; set again by onCreate and showAnimation, cleared by
     * onAnimationEnd and onAnimationCancel.
     */
    public AnimationView animationView;

    @Override
    public String getLogTag() {
        // Same tag that onCreate gives the root layout through setActivityID.
        return "TA";
    }

    /**
     * Returns true only when a level remains, the button was armed, attempts is at least 3 and the
     * random roll is at most 0.66, after TEST_AGAIN_CORRECT starts through showAnimation(false).
     * With no level left the button is not armed here; showAnimation(true) plays TEST_WOOHOO and
     * its end or cancel callback arms it.
     */
    public final boolean enableNextButton(boolean enable, int attempts) {
        DebugLogBuffer.appendLog("GTA: enablebtnnext 1");
        if (enable) {
            if (imagesHolder.hasNextLevel()) {
                ((ImageView) findViewById(R.id.btn_next)).setOnClickListener(this);
                ((ImageView) findViewById(R.id.btn_next)).setImageResource(R.drawable.ic_next_active);
                // For example attempts = 2 never reaches the roll; attempts = 3 shows the
                // animation on roughly two calls in three.
                if (attempts >= 3 && new Random().nextDouble() <= 0.66) {
                    showAnimation(false);
                    return true;
                }
            } else {
                showAnimation(true);
            }
        } else {
            ((ImageView) findViewById(R.id.btn_next)).setOnClickListener(null);
            ((ImageView) findViewById(R.id.btn_next)).setImageResource(R.drawable.ic_next_inactive);
        }
        DebugLogBuffer.appendLog("GTA: enablebtnnext 2");
        return false;
    }

    public final void initLetters(Word currentWord) {
        DebugLogBuffer.appendLog("GTA: initletter 1");
        LettersHolderView view = lettersHolder;
        DebugLogBuffer.appendLog("GTA:initletters 1");
        // InitLettersRunnable runs on a new thread, so this returns before the letters are set up.
        new Thread(new InitLettersRunnable(currentWord, view)).start();
        DebugLogBuffer.appendLog("GTA: initletters 2");
    }

    // With onlyWhenFinished set, nothing is shown while further levels remain.
    public final void showAnimation(boolean onlyWhenFinished) {
        DebugLogBuffer.appendLog("GTA: showanim 1");
        // The whole condition reduces to hasNextLevel(): while levels remain, true does nothing
        // and false starts TEST_AGAIN_CORRECT, or only fades out an animation that is already
        // present.
        if ((!onlyWhenFinished || imagesHolder.hasNextLevel()) && imagesHolder.hasNextLevel()) {
            if (!onlyWhenFinished) {
                if (animationView == null) {
                    AnimationView anim = new AnimationView(this);
                    animationView = anim;
                    anim.show(AnimationType.TEST_AGAIN_CORRECT, (ViewGroup) findViewById(R.id.root), this, true);
                    if (animationView != null) {
                        animationView.play();
                    }
                } else {
                    animationView.fadeOut(true);
                }
            }
            DebugLogBuffer.appendLog("GTA: showanim 2");
            return;
        }
        // Reached only when no level remains; a present AnimationView is faded out and then reused
        // for TEST_WOOHOO rather than replaced.
        if (animationView == null) {
            animationView = new AnimationView(this);
        } else {
            animationView.fadeOut(true);
        }
        if (animationView != null) {
            animationView.show(AnimationType.TEST_WOOHOO, (ViewGroup) findViewById(R.id.root), this, true);
        }
        if (animationView != null) {
            animationView.play();
        }
        DebugLogBuffer.appendLog("GTA: showanim 2");
    }


    @Override
    public void onReady() {
        // Track 101 is the one onResume starts with the level theme; onProgress below unducks it
        // with the reported progress.
        SoundManager.instance.duckTrack(101, getLevel().theme);
    }

    @Override
    public void onProgress(double progress) {
        SoundManager.instance.unduckTrack(101, getLevel().theme, progress);
    }

    @Override
    public void onAnimationCancel(Animator animator) {

        // With animations off or cancelled, no end comes, so the cancel arms the next button too.
        if (animationView != null && animationView.getAnimType() == AnimationType.TEST_WOOHOO) {
            ((ImageView) findViewById(R.id.btn_next)).setOnClickListener(this);
            ((ImageView) findViewById(R.id.btn_next)).setImageResource(R.drawable.ic_next_active);
        }

        // Detaching the view and nulling the field lets the next showAnimation or onCreate path
        // build a fresh AnimationView; onAnimationEnd repeats the same cleanup.
        ViewParent vp = animationView == null ? null : animationView.getParent();
        ViewGroup vg = vp instanceof ViewGroup ? (ViewGroup) vp : null;
        if (vg != null) {
            vg.removeView(animationView);
        }
        animationView = null;

        ActivityHelper.log(this, "ANIM CANCEL>>>>>>>>>>>>>>>", null);

        DebugLogBuffer.appendLog("GTA:animcancel");

    }

    @Override
    public void onAnimationEnd(Animator animator) {

        // Only the TEST_WOOHOO animation arms the next button; after TEST_AGAIN_CORRECT or
        // TEST_DO_U_READY the button stays as enableNextButton left it.
        if (animationView != null && animationView.getAnimType() == AnimationType.TEST_WOOHOO) {
            ((ImageView) findViewById(R.id.btn_next)).setOnClickListener(this);
            ((ImageView) findViewById(R.id.btn_next)).setImageResource(R.drawable.ic_next_active);
        }

        ViewParent vp = animationView == null ? null : animationView.getParent();
        ViewGroup vg = vp instanceof ViewGroup ? (ViewGroup) vp : null;
        if (vg != null) {
            vg.removeView(animationView);
        }
        animationView = null;

        ActivityHelper.log(this, "ANIM END>>>>>>>>>>>>>>>", null);

        DebugLogBuffer.appendLog("GTA:animend");

    }



    @Override
    public void onAnimationStart(Animator animator) {

        // A null view or a null type passes null as the sound name.
        String tag = animationView != null && animationView.getAnimType() != null ?
                animationView.getAnimType().soundName : null;
        SoundManager.instance.playAnimationSound(tag);
        DebugLogBuffer.appendLog("GTA:animstart");
    }

    @Override
    public void onClick(View v) {
        // A null view yields a null id, which falls into the first branch but fails the
        // next-button check, so nothing happens.
        Integer viewId = v == null ? null : v.getId();
        if (viewId == null || viewId != R.id.btn_home) {
            if (viewId != null && viewId == R.id.btn_next) {
                DebugLogBuffer.appendLog("GTA: oclick next");
                if (animationView != null) {
                    animationView.fadeOut(false);
                }
                SoundManager.instance.dispatchSound(0, null, false, false);
                // With a level left the next button is disabled, the canvas reset and the next
                // image loaded; the last level instead ends the activity.
                if (this.imagesHolder.hasNextLevel()) {
                    this.enableNextButton(false, 0);
                    CanvasView canvas = this.imagesHolder;
                    canvas.postDelayed(new CanvasLastImageLambda(canvas)::invoke, 50L);
                    // Mode 6 here differs from mode 8, the value the touch listener and the home
                    // branch treat as an answered level.
                    canvas.mode = 6;
                    canvas.imageIndex = canvas.randomImageIndex = -1;
                    canvas.active = false;
                    ImageResolver resolver = canvas.imageResolver;
                    NextImageCallback callback = new NextImageCallback(canvas);
                    // The resolver index moves forward before the thumbnail thread starts, and the
                    // current main image is kept as previousMainImage for it.
                    resolver.currentIndex++;
                    Bitmap bitmap = resolver.mainImage;
                    // Throws NullPointerException if no main image is loaded.
                    // currentIndex has already been incremented by then.
                    Objects.requireNonNull(bitmap);
                    resolver.previousMainImage = bitmap;
                    // NextImageCallback is handed the canvas so the loaded thumbnail can reach it
                    // from the worker thread.
                    new Thread(new ThumbnailLoadTask(resolver, callback)).start();
                    LettersHolderView letters = this.lettersHolder;
                    ImageView volume = letters.volumeButton;
                    // The volume button is removed and its listener cleared so the next word
                    // starts without it.
                    if (volume != null) {
                        letters.removeView(volume);
                        if (letters.volumeButton != null) {
                            letters.volumeButton.setOnClickListener(null);
                        }
                        letters.volumeButton = null;
                    }
                } else {
                    // Only the first completion changes status, stars and unlocks and saves; a
                    // completed chapter just finishes with result -1.
                    if (!this.getLevel().isCompleted()) {
                        Chapter game = this.getLevel();
                        game.status = 2;
                        game.stars = 4;
                        // Unlocking happens only when billingMode is 0 or the user is pro;
                        // otherwise the chapter is still marked complete and saved.
                        if (GameApp.getInstance2().billingMode == 0 || GameApp.getInstance2().userPro) {
                            int index = 0;
                            int possibleUnlockIndex = -1;
                            // Finds the first locked chapter in GameStore.games order. It stays -1
                            // when every chapter is unlocked.
                            for (Iterator iterator = GameStore.games.iterator(); iterator.hasNext(); ++index) {
                                if (!((Chapter) iterator.next()).isUnlocked()) {
                                    possibleUnlockIndex = index;
                                    break;
                                }
                            }
                            // Only one chapter is unlocked per completion, the first locked one,
                            // which need not follow the current chapter.
                            if (possibleUnlockIndex >= 0) {
                                (GameStore.games.get(possibleUnlockIndex)).markUnlocked();
                            }
                        }
                        GameStore.instance.saveGames();
                    }
                    this.setResult(-1);
                    this.finish();
                }
                DebugLogBuffer.appendLog("GTA: oclick next finish");
            }
        } else {
            DebugLogBuffer.appendLog("GTA: click home");
            if (animationView != null) {
                animationView.fadeOut(true);
            }
            SoundManager.instance.dispatchSound(0, null, false, false);
            // Home always finishes, but it reports success only when the last level is answered.
            if (!this.imagesHolder.hasNextLevel() && this.imagesHolder.mode == 8) {
                if (!this.getLevel().isCompleted()) {
                    Chapter game = this.getLevel();
                    game.status = 2;
                    game.stars = 4;
                    // Same rule as the next branch: unlock only when billingMode is 0 or the user
                    // is pro.
                    if (GameApp.getInstance2().billingMode == 0 || GameApp.getInstance2().userPro) {
                        int index = 0;
                        int possibleUnlockIndex = -1;
                        for (Iterator iterator = GameStore.games.iterator(); iterator.hasNext(); ++index) {
                            if (!((Chapter) iterator.next()).isUnlocked()) {
                                possibleUnlockIndex = index;
                                break;
                            }
                        }
                        if (possibleUnlockIndex >= 0) {
                            (GameStore.games.get(possibleUnlockIndex)).markUnlocked();
                        }
                    }
                    GameStore.instance.saveGames();
                }
                this.setResult(-1);
            }

            // Without a result set, the caller receives the activity's default result.
            this.finish();
            DebugLogBuffer.appendLog("GTA: oclick home finish");
        }

    }

    public static final int DEFAULT_VALUE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DebugLogBuffer.appendLog("GTA: oncreate");
        this.setRequestedOrientation(0);
        // Window features must be requested before setContentView, so these steps stay ahead of
        // it.
        this.requestWindowFeature(1);
        this.getWindow().setFlags(1024, 1024);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        this.setContentView(R.layout.activity_test_level);
        ((CustomRelativeLayout) findViewById(R.id.root)).setActivityID("TA");

        // The chapter id arrives as the "loadlevel" intent extra, defaulting to 0; getLevel later
        // returns this chapter for theme and completion checks.
        level = GameStore.instance.findGameById(getIntent().getIntExtra("loadlevel", 0));

        findViewById(R.id.btn_home).setOnClickListener(this);

        ((ImageView) findViewById(R.id.btn_next)).setImageResource(R.drawable.ic_next_inactive);

        View findScrollView = findViewById(R.id.scroll_view);
        scrollView = ((HorizontalScrollView) findScrollView);

        // Returning true consumes every touch, so the scroll view's own handling never runs. Each
        // finger lift (action 1) after an answer may show the final animation.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent != null && motionEvent.getAction() == 1 && imagesHolder.mode == 8) {
                    GameTestActivity.this.showAnimation(true);
                }
                return true;
            }
        });

        View foundBackground = this.findViewById(R.id.background_image);
        ImageView imageView = (ImageView) foundBackground;
        // Posted runnables run on the UI thread after onCreate returns, not during it.
        imageView.post(new ImageViewSetupRunnable(imageView, this));

        View findImagesHolder = findViewById(R.id.test_content);
        imagesHolder = ((CanvasView) findImagesHolder);

        View findLettersHolder = findViewById(R.id.letters_holder);
        lettersHolder = ((LettersHolderView) findLettersHolder);
        // The letters check and canvas setup receive the activity itself, so they reach its public
        // fields such as lettersHolder and imagesHolder.
        lettersHolder.post(new CheckLettersHolderRunnable(this));

        imagesHolder.post(new PrepareCanvasRunnable(this));

        // The opening animation follows the same lifecycle as the others: its end or cancel
        // callback removes it and clears the field.
        AnimationView anim = new AnimationView(this);
        animationView = anim;

        anim.show(AnimationType.TEST_DO_U_READY, (ViewGroup) findViewById(R.id.root), this, true);
        if (animationView != null) {
            animationView.play();
        }
        DebugLogBuffer.appendLog("GTA: end oncreate");

    }

    @Override
    public void onDestroy() {
        // Stops the canvas and its wave processor and flags the resolver as loaded before the
        // views go away.
        imagesHolder.active = false;
        if (imagesHolder.waveThread != null) {
            imagesHolder.waveThread.processor.stopped = true;
        }
        if (imagesHolder.imageResolver != null) {
            imagesHolder.imageResolver.isLoaded = true;
        }

        lettersHolder.animationStopped = true;
        // Holding the letterViews lock while releasing and clearing keeps code that syncs on the
        // same list from seeing it half cleared.
        synchronized (lettersHolder.letterViews) {
            for (LetterView letterView : lettersHolder.letterViews) {
                letterView.release();
            }

            lettersHolder.letterViews.currentWord = null;
            lettersHolder.letterViews.clear();
        }
        if (lettersHolder.volumeButton != null) {
            lettersHolder.volumeButton.setOnClickListener(null);
        }

        // The superclass teardown runs only after the views' own work is stopped.
        super.onDestroy();
        DebugLogBuffer.appendLog("GTA: ondestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        // The current activity is cleared here and set again in onResume.
        GameApp.getInstance2().setCurrentActivity(null);
        DebugLogBuffer.appendLog("GTA: onpause");
        if (animationView != null) {
            animationView.cancelAnimation();
        }
        // The canvas is told it was paused, and all sound is paused until onResume starts track
        // 101 again.
        imagesHolder.setWasPaused(true);
        SoundManager.instance.pauseAll(true);
        DebugLogBuffer.appendLog("GTA: onpause finish");

    }

    @Override
    public void onResume() {
        super.onResume();
        GameApp.getInstance2().setCurrentActivity(this);
        DebugLogBuffer.appendLog("GTA: onresume");
        ActivityHelper.hideSystemUi(this);

        this.getWindow().clearFlags(16);
        // Restarts track 101 with the level theme each time the screen comes back.
        SoundManager.instance.dispatchSound(101, this.getLevel().theme, true, false);
        DebugLogBuffer.appendLog("GTA: onresume end");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // System UI is hidden again on every focus change, not only in onResume.
        ActivityHelper.hideSystemUi(this);
    }

}
