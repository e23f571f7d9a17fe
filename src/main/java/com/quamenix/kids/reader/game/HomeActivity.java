/*
 * Runs the landscape home screen: a ViewPager2 of game pages with prev/next arrows, exit and help
 * buttons, and an optional welcome animation with sound. onCreate builds the pager and wires the
 * clicks. onResume registers the arrow-updating page callback, chooses the first-run or a random
 * welcome animation, and evicts audio-folder sounds from SoundManager's cache; onPause unregisters
 * the callback and cancels the animation. showAnimation and the AnimationView callbacks share
 * animView and animDone: a non-cancelable animation disables touch on the root while it runs, and
 * the end and cancel callbacks detach the view, re-enable touch and clear animView. Activity
 * results either refresh the pager and open a mode dialog, or go to the billing client.
 */
package com.quamenix.kids.reader.game;

import android.animation.Animator;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.core.animation.AnimationType;
import app.core.animation.AnimationView;
import app.core.cache.GameStore;
import app.core.cache.SettingsPrefs;
import app.debugreport.DebugConfigLoader;
import app.debugreport.DebugLogBuffer;
import app.game.screen.FinishActivityTask;
import app.game.screen.ShowExitAdTask;
import app.game.screen.ShowHintTask;
import app.game.screen.TimedActivity;
import app.sound.player.SoundManager;
import app.cache.snow.games.GameListAdapter;
import app.ui.dialog.AboutDialog;
import app.ui.dialog.ExitDialog;
import app.ui.dialog.GameModeDialog;
import app.util.ActivityHelper;

import com.quamenix.kids.reader.GameApp;
import com.quamenix.kids.reader.R;
import com.quamenix.kids.reader.billing.AbstractBillingClient;
import com.quamenix.kids.reader.views.CustomRelativeLayout;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public final class HomeActivity extends TimedActivity implements View.OnClickListener, AnimationView.AnimationListener {

    public static final int INITIAL_PAGE = 0;

    /**
     * Smallest scale DepthPageTransformer gives a page at offset 1; pages in between interpolate
     * linearly from 1 down to this value.
     */
    public final float minScale = 0.5F;

    public ViewPager2 viewPager;
    public AnimationView animView;
    /**
     * Set once any welcome animation ends, is cancelled or is skipped by the random draw; onResume
     * checks it so an activity instance makes at most one welcome attempt after the first run.
     */
    public boolean animDone;

    /**
     * Swaps the prev/next arrow images. Index 0 greys out "back"; index getItemCount() - 1 greys out
     * "next". With a null adapter that last index is 0, so the first branch wins.
     */
    public final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            if (viewPager != null) {
                if (position == 0) {
                    ((ImageView) findViewById(R.id.btn_prev)).setImageResource(R.drawable.ic_back_inactive);
                    ((ImageView) findViewById(R.id.btn_next)).setImageResource(viewPager.getAdapter() != null && viewPager.getAdapter().getItemCount() > 1 ? R.drawable.ic_next_active : R.drawable.ic_next_inactive);
                } else {
                    // Here position is neither 0 nor, unless it matches, the last index, so both
                    // arrows are active on a middle page.
                    RecyclerView.Adapter adapter = viewPager.getAdapter();
                    if (position == (adapter == null ? 0 : adapter.getItemCount() - 1)) {
                        ((ImageView) findViewById(R.id.btn_prev)).setImageResource(R.drawable.ic_back_active);
                        ((ImageView) findViewById(R.id.btn_next)).setImageResource(R.drawable.ic_next_inactive);
                    } else {
                        ((ImageView) findViewById(R.id.btn_prev)).setImageResource(R.drawable.ic_back_active);
                        ((ImageView) findViewById(R.id.btn_next)).setImageResource(R.drawable.ic_next_active);
                    }
                }
            }
        }
    };

    /**
     * Fades and shrinks the outgoing page in place, stacked behind the incoming one, instead of
     * sliding it off. f is the page's offset from the centred position: negative to the left,
     * positive to the right.
     */
    public final class DepthPageTransformer implements ViewPager2.PageTransformer {
        public DepthPageTransformer() {
        }

        @Override
        public void transformPage(View view, float f) {
            int width = view.getWidth();
            // Beyond one page away only alpha is set, so the other properties keep whatever an
            // earlier call left; the f == 0 branch resets all of them for that reason.
            if (f < -1.0f) {
                view.setAlpha(0.0f);
            } else if (f < 0.0f) {
                // Fades faster than the right-hand side: f = -0.25 gives alpha 0.5.
                view.setAlpha(f * 2 + 1);
                view.setTranslationX(0.0f);
                view.setTranslationZ(0.0f);
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
            } else if (f == 0.0f) {
                view.setAlpha(1.0f);
                view.setTranslationX(0.0f);
                view.setTranslationZ(0.0f);
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
            } else if (f <= 1.0f) {
                // Worked case f = 0.5: alpha 0.5, translationX -width/2 (cancelling the pager's
                // own shift so the page stays put), and scale 0.5 + 0.5 * 0.5 = 0.75.
                view.setAlpha(1 - f);
                view.setTranslationX(width * (-f));
                // Negative Z draws this page below the incoming page that slides over it.
                view.setTranslationZ(-1.0f);
                float scale = minScale + ((1 - Math.abs(f)) * (1 - minScale));
                view.setScaleX(scale);
                view.setScaleY(scale);
            } else {
                view.setAlpha(0.0f);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // A null view leaves viewId null, so none of the branches match and the click is ignored.
        Integer viewId = view == null ? null : Integer.valueOf(view.getId());
        if (viewId != null && viewId.intValue() == R.id.btn_next) {
            DebugLogBuffer debugLogBuffer = DebugLogBuffer.INSTANCE;
            DebugLogBuffer.appendLog("HA: click btnNext");
            AnimationView animationView = this.animView;
            if (animationView != null) {
                animationView.fadeOut(false);
            }
            ViewPager2 viewPager2 = viewPager;
            if (viewPager2 == null) {
                return;
            }
            int currentItem = viewPager2.getCurrentItem();
            // With a null adapter lastIndex stays 0, so the item is treated as the last one.
            int lastIndex = 0;
            RecyclerView.Adapter adapter = viewPager2.getAdapter();
            if (adapter != null) {
                lastIndex = adapter.getItemCount() - 1;
            }
            // Already on the last page: the click only fades the animation and does not scroll.
            if (currentItem == lastIndex) {
                return;
            }
            // Scrolls one page forward through ActivityHelper, passing 800L, then posts
            // ShowExitAdTask.INSTANCE to run 200 ms later on the pager.
            ActivityHelper.setCurrentItemSmooth(viewPager2, viewPager2.getCurrentItem() + 1, 800L);
            viewPager2.postDelayed(ShowExitAdTask.INSTANCE, 200L);
            return;
        }
        if (viewId != null && viewId.intValue() == R.id.btn_prev) {
            DebugLogBuffer debugLogBuffer2 = DebugLogBuffer.INSTANCE;
            DebugLogBuffer.appendLog("HA: click btnPrev");
            AnimationView animationView2 = this.animView;
            if (animationView2 != null) {
                animationView2.fadeOut(false);
            }
            ViewPager2 viewPager2 = viewPager;
            if (viewPager2 == null) {
                return;
            }
            // On the first page there is nothing to go back to.
            if (viewPager2.getCurrentItem() == 0) {
                return;
            }
            // Scrolls one page back with the same 800L argument and posts ShowHintTask.INSTANCE
            // 300 ms later.
            ActivityHelper.setCurrentItemSmooth(viewPager2, viewPager2.getCurrentItem() - 1, 800L);
            viewPager2.postDelayed(ShowHintTask.INSTANCE, 300L);
            return;
        }
        if (viewId != null && viewId.intValue() == R.id.btn_exit) {
            DebugLogBuffer debugLogBuffer3 = DebugLogBuffer.INSTANCE;
            DebugLogBuffer.appendLog("HA: click exit");
            AnimationView animationView3 = this.animView;
            if (animationView3 != null) {
                animationView3.fadeOut(true);
            }
            // Pauses the current clip before playing effect 8, then defers finishing by 800 ms on
            // the clicked view's queue rather than finishing at once.
            SoundManager.instance.pauseClip();
            SoundManager.playEffect(8);
            view.postDelayed(new FinishActivityTask(this), 800L);
            return;
        }
        if (viewId != null && viewId.intValue() == R.id.btn_help) {
            DebugLogBuffer debugLogBuffer4 = DebugLogBuffer.INSTANCE;
            DebugLogBuffer.appendLog("HA: click help");
            AnimationView animationView4 = this.animView;
            if (animationView4 != null) {
                animationView4.fadeOut(true);
            }
            SoundManager.playEffect(13);
            new AboutDialog(this).show();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        DebugLogBuffer debugLogBuffer = DebugLogBuffer.INSTANCE;
        DebugLogBuffer.appendLog("onCreate HA");
        // 0 is SCREEN_ORIENTATION_LANDSCAPE and 1 is FEATURE_NO_TITLE; the window feature must be
        // requested before setContentView.
        setRequestedOrientation(0);
        requestWindowFeature(1);
        setContentView(R.layout.activity_home);
        ((CustomRelativeLayout) findViewById(R.id.root)).setActivityID("HA");
        ((RelativeLayout) findViewById(R.id.root)).setBackgroundResource(GameApp.getInstance2().getResources().getIdentifier("ic_background", "drawable", GameApp.getInstance2().getPackageName()));
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        ViewPager2 pager = (ViewPager2) findViewById(R.id.viewPager);
        viewPager = pager;
        if (pager != null) {
            pager.setAdapter(new GameListAdapter(this, 0, 0, 6));
        }
        if (viewPager != null) {
            viewPager.setPageTransformer(new DepthPageTransformer());
        }
        if (viewPager != null) {
            // This sound listener is registered once for the activity's lifetime, unlike
            // pageChangeListener, which is added and removed with resume and pause.
            viewPager.registerOnPageChangeCallback(new PageSoundListener());
        }
        ((ImageView) findViewById(R.id.btn_next)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.btn_prev)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.btn_exit)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.btn_help)).setOnClickListener(this);
        GameApp app = GameApp.getInstance2();
        AbstractBillingClient billingClient = app.billingClient;
        // When the billing client's service check fails, an ExitDialog reports it using the
        // level-error title and the store-unavailable message.
        if (!billingClient.checkServices(this)) {
            new ExitDialog(this, ActivityHelper.getString(this, R.string.dlg_next_lvl_eror_title), ActivityHelper.getString(this, R.string.dlg_play_market_not_available)).show();
        }
        new DebugConfigLoader();
    }

    @Override
    public void onReady() {
        // Ducks track 100, the same id onResume dispatches, while the animation is ready.
        SoundManager.instance.duckTrack(100, null);
    }

    @Override
    public void onProgress(double progress) {
        // Passes the animation progress through so SoundManager can restore track 100 gradually.
        SoundManager.instance.unduckTrack(100, null, progress);
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        Log.e("RESULT", ":" + i + "   " + i2);
        // -1 is RESULT_OK; any other result code is ignored entirely.
        if (i2 == -1) {
            // Request codes from 6666 upwards belong to the billing flow
            if (i < 6666) {
                ViewPager2 viewPager2 = viewPager;
                if (viewPager2 != null) {
                    RecyclerView.Adapter adapter = viewPager2.getAdapter();
                    if (adapter != null) {
                        // Game pages are rebound after any non-billing result so they reflect
                        // state changed by the returned activity.
                        adapter.notifyDataSetChanged();
                    }
                }
                if (i == 111) {
                    DebugLogBuffer debugLogBuffer = DebugLogBuffer.INSTANCE;
                    DebugLogBuffer.appendLog("HA: onresult play");
                    if (intent != null) {
                        // Missing "loadlevel" extra falls back to id 0; the game found for that id
                        // is handed to GameModeDialog.
                        int intExtra = intent.getIntExtra("loadlevel", 0);
                        new GameModeDialog(this, GameStore.INSTANCE.findGameById(intExtra)).show();
                        return;
                    }
                    return;
                }
                return;
            }
            DebugLogBuffer debugLogBuffer2 = DebugLogBuffer.INSTANCE;
            DebugLogBuffer.appendLog("HA: onresult purchase");
            AbstractBillingClient billingClient = GameApp.getInstance2().billingClient;
            // Hands the whole result to the billing client for purchase handling.
            billingClient.processResultIntent(i, i2, intent);
        }
    }

    @Override
    public String getLogTag() {
        return "HA";
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * firstRun = true forces the first-run animation. Otherwise a random welcome may play.
     */
    public final void showAnimation(boolean firstRun) {
        DebugLogBuffer debugLogBuffer = DebugLogBuffer.INSTANCE;
        DebugLogBuffer.appendLog("HA: show anim");
        if (this.animView == null) {
            this.animView = new AnimationView(this);
        } else {
            try {
                // Reusing an existing view requires detaching it from its old parent first; if
                // removeView throws, the animation is cancelled and nothing new is shown.
                ViewParent parent = this.animView == null ? null : this.animView.getParent();
                ViewGroup viewGroup = null;
                if (parent instanceof ViewGroup) {
                    viewGroup = (ViewGroup) parent;
                }
                if (viewGroup != null) {
                    viewGroup.removeView(this.animView);
                }
            } catch (Exception unused) {
                AnimationView animationView = this.animView;
                if (animationView != null) {
                    animationView.cancelAnimation();
                }
                return;
            }
            AnimationView animationView = this.animView;
            if (animationView != null) {
                animationView.cancelAnimation();
            }
        }
        // First run always shows HOME_LETS_START_LEARNING; only its end in onAnimationEnd records
        // the "was" flag.
        if (firstRun) {
            AnimationView animationView2 = this.animView;
            if (animationView2 != null) {
                animationView2.show(AnimationType.HOME_LETS_START_LEARNING, (ViewGroup) findViewById(R.id.root), this, false);
            }
        } else if (new Random().nextDouble() <= 0.66d) {
            if (new Random().nextBoolean()) {
                AnimationView animationView3 = this.animView;
                if (animationView3 != null) {
                    animationView3.show(AnimationType.HOME_LETS_PLAY_AND_STUDY, (ViewGroup) findViewById(R.id.root), this, true);
                }
            } else {
                AnimationView animationView4 = this.animView;
                if (animationView4 != null) {
                    animationView4.show(AnimationType.HOME_GLAD_TO_SEE_U, (ViewGroup) findViewById(R.id.root), this, true);
                }
            }
        } else {
            // Remaining ~34%: no animation, and animDone stops onResume from drawing again for
            // this instance.
            this.animDone = true;
            this.animView = null;
        }
        AnimationView animationView5 = this.animView;
        if (animationView5 != null) {
            // Runs only if a view was set up above; the skip branch nulled animView, so nothing
            // plays.
            animationView5.play();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLogBuffer debugLogBuffer = DebugLogBuffer.INSTANCE;
        DebugLogBuffer.appendLog("onPause HA");
        GameApp.getInstance2().setCurrentActivity(null);
        ViewPager2 viewPager2 = viewPager;
        if (viewPager2 != null) {
            // Paired with the registration in onResume so the arrow callback is not registered
            // twice after a pause and resume.
            viewPager2.unregisterOnPageChangeCallback(pageChangeListener);
        }
        AnimationView animationView = this.animView;
        // Objects.equals with Boolean.FALSE is false when animView is null, so touch is only
        // re-enabled for a live non-cancelable animation, which disabled it in onAnimationStart.
        if (Objects.equals(animationView == null ? null : Boolean.valueOf(animationView.cancelable), Boolean.FALSE)) {
            ActivityHelper.setTouchEnabled((RelativeLayout) findViewById(R.id.root), true);
        }
        AnimationView animationView2 = this.animView;
        if (animationView2 != null) {
            animationView2.cancelAnimation();
        }
        SoundManager.instance.pauseAll(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLogBuffer debugLogBuffer = DebugLogBuffer.INSTANCE;
        DebugLogBuffer.appendLog("onResume HA");
        ActivityHelper.hideSystemUi(this);
        GameApp.getInstance2().setCurrentActivity(this);
        ViewPager2 viewPager2 = this.viewPager;
        if (viewPager2 != null) {
            viewPager2.registerOnPageChangeCallback(this.pageChangeListener);
        }
        SoundManager.instance.dispatchSound(100, null, true, false);
        // "was" is written only when the first-run animation ends normally, so one that was
        // cancelled replays on the next resume regardless of animDone.
        if (!SettingsPrefs.prefs.getBoolean("was", false)) {
            showAnimation(true);
        } else {
            ActivityHelper.log(this, "WELCOME ANIM DISPLAYED " + this.animDone, null);
            if (!this.animDone) {
                showAnimation(false);
            }
        }
        // Unload cached sounds whose path lies in the audio folder
        Iterator it = SoundManager.loadedSoundIds.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Object key = entry.getKey();
            boolean inAudioFolder = kotlin.text.StringsKt.contains((CharSequence) key, "es/audio/", false);
            if (inAudioFolder) {
                SoundPool soundPool = SoundManager.soundPool;
                if (soundPool != null) {
                    Object value = entry.getValue();
                    // Unloading depends on soundPool being set, but the entry below is removed
                    // from the map either way.
                    soundPool.unload(((Number) value).intValue());
                }
            }
            if (inAudioFolder) {
                it.remove();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-hides the system bars each time focus changes, such as after a dialog closes, since
        // they can reappear.
        ActivityHelper.hideSystemUi(this);
    }

    @Override
    public void onAnimationStart(Animator animator) {
        AnimationView animationView = this.animView;
        String soundName = null;
        // Non-cancelable animations block touch on the root for their whole run; the end, cancel
        // and pause paths undo this.
        if (Objects.equals(animationView == null ? null : Boolean.valueOf(animationView.cancelable), Boolean.FALSE)) {
            ActivityHelper.setTouchEnabled((RelativeLayout) findViewById(R.id.root), false);
        }
        AnimationView animationView2 = this.animView;
        if (animationView2 != null) {
            AnimationType animType = animationView2.getAnimType();
            if (animType != null) {
                soundName = animType.soundName;
            }
        }
        // soundName stays null when there is no view or no animation type, and is still passed on.
        SoundManager.instance.playAnimationSound(soundName);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        AnimationView endedView = this.animView;
        ActivityHelper.log(this, "ANIM END " + (endedView == null ? null : Boolean.valueOf(endedView.cancelable)), null);
        DebugLogBuffer debugLogBuffer = DebugLogBuffer.INSTANCE;
        DebugLogBuffer.appendLog("HA: end anim");
        AnimationView animationView = this.animView;
        // Animation type is read before animView is cleared below; only the first-run type marks
        // the welcome as seen.
        if ((animationView == null ? null : animationView.getAnimType()) == AnimationType.HOME_LETS_START_LEARNING) {
            SettingsPrefs.prefs.edit().putBoolean("was", true).apply();
        }
        ViewParent parent = this.animView == null ? null : this.animView.getParent();
        ViewGroup viewGroup = null;
        if (parent instanceof ViewGroup) {
            viewGroup = (ViewGroup) parent;
        }
        if (viewGroup != null) {
            viewGroup.removeView(this.animView);
        }
        this.animDone = true;
        AnimationView animationView2 = this.animView;
        // Touch is restored before animView is nulled, because the check needs the view's
        // cancelable flag.
        if (Objects.equals(animationView2 == null ? null : Boolean.valueOf(animationView2.cancelable), Boolean.FALSE)) {
            ActivityHelper.setTouchEnabled((RelativeLayout) findViewById(R.id.root), true);
        }
        this.animView = null;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // Same cleanup as a normal end, except the "was" flag is not written, so a cancelled
        // first-run animation counts as unseen.
        ViewParent parent = this.animView == null ? null : this.animView.getParent();
        ViewGroup viewGroup = null;
        if (parent instanceof ViewGroup) {
            viewGroup = (ViewGroup) parent;
        }
        if (viewGroup != null) {
            viewGroup.removeView(this.animView);
        }
        this.animDone = true;
        AnimationView animationView = this.animView;
        if (Objects.equals(animationView == null ? null : Boolean.valueOf(animationView.cancelable), Boolean.FALSE)) {
            ActivityHelper.setTouchEnabled((RelativeLayout) findViewById(R.id.root), true);
        }
        this.animView = null;
    }

    @Override
    public void onDestroy() {
        DebugLogBuffer debugLogBuffer = DebugLogBuffer.INSTANCE;
        DebugLogBuffer.appendLog("onDestroy HA");
        // Sound resources are released before the superclass tears the activity down.
        SoundManager.instance.release();
        super.onDestroy();
    }
}
