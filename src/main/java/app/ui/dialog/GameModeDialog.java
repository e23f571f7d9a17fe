/*
 * Presents a mode picker for one chapter with play, watch and test choices, each reachable by its
 * icon or its text label. In onClick, both members of a pair lead to the same branch. That branch
 * fades out any hint animation, plays a sound effect, dismisses the dialog and starts the matching
 * activity with the chapter id under the "loadlevel" extra. For an unfinished chapter, the first
 * test click may instead show a collect hint, tracked through rewardAnim and firstTry. Any other
 * click falls back to the base dialog.
 */
package app.ui.dialog;

import android.animation.Animator;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.core.animation.AnimationType;
import app.core.animation.AnimationView;
import app.core.cache.SettingsPrefs;
import app.debugreport.DebugLogBuffer;
import app.sound.player.SoundManager;
import app.util.ActivityHelper;
import app.wordgame.letters.Chapter;

import com.quamenix.kids.reader.R;
import com.quamenix.kids.reader.game.HomeActivity;
import com.quamenix.kids.reader.game.learn.play.PlayActivity;
import com.quamenix.kids.reader.game.learn.watch.WatchActivity;
import com.quamenix.kids.reader.game.test.GameTestActivity;

public final class GameModeDialog extends BaseDialog implements View.OnClickListener {
    public Chapter level;
    /**
     * Hint animation currently or last shown, null until the first hint. Every path through
     * onClick fades it out if it is set.
     */
    public AnimationView rewardAnim;
    /**
     * Starts true and is cleared the first time the hint is shown, so later test clicks on the
     * same dialog open the test directly.
     */
    public boolean firstTry;

    public GameModeDialog(@NonNull HomeActivity context, @NonNull Chapter level) {
        // The base title and message stay empty; the visible title text is filled in by
        // buildContent.
        super(context, "", "");
        this.level = level;
        firstTry = true;
    }

    @Override
    public RelativeLayout getDialogFrame() {
        // The cast needs small_dialog_frame to be a RelativeLayout in the dialog's view, or it
        // throws ClassCastException.
        return (RelativeLayout) getView().findViewById(R.id.small_dialog_frame);
    }

    @Override
    public View buildContent() {
        // Inflated with attachToRoot false. The returned view is attached by the caller, and
        // getDialogFrame only supplies layout params.
        View view = LayoutInflater.from(activity).inflate(
                R.layout.layout_open_game_dialog, getDialogFrame(), false
        );
        // Each icon and its label both route to this dialog, so onClick matches either id of a
        // pair.
        view.findViewById(R.id.play_icon).setOnClickListener(this);
        view.findViewById(R.id.test_icon).setOnClickListener(this);
        view.findViewById(R.id.watch_icon).setOnClickListener(this);
        TextView playText = view.findViewById(R.id.play_text);
        playText.setOnClickListener(this);
        // Label and title texts come from string resources through ActivityHelper.getString, using
        // the view's own context.
        playText.setText(ActivityHelper.getString(playText.getContext(), R.string.dlg_btn_play));
        TextView testText = view.findViewById(R.id.test_text);
        testText.setOnClickListener(this);
        testText.setText(ActivityHelper.getString(testText.getContext(), R.string.dlg_btn_test));
        TextView watchText = view.findViewById(R.id.watch_text);
        watchText.setOnClickListener(this);
        watchText.setText(ActivityHelper.getString(watchText.getContext(), R.string.dlg_btn_watch));
        TextView title = view.findViewById(R.id.title);
        title.setText(ActivityHelper.getString(view.getContext(), R.string.dialog_title_let_s_play));
        return view;
    }

    @Override
    public void onClick(View view) {
        // A null view skips all three branches and reaches the fade-out and base handling at the
        // end.
        if (view != null && (view.getId() == R.id.play_icon || view.getId() == R.id.play_text)) {
            DebugLogBuffer.INSTANCE.appendLog("GMD:click " + "play");
            if (rewardAnim != null) rewardAnim.fadeOut(true);
            SoundManager.playEffect(0);
            dismiss();
            Intent intent = new Intent(activity, PlayActivity.class);
            intent.putExtra("loadlevel", level.id);
            // The result comes back to the home activity under request code 111, which the watch
            // branch shares.
            activity.startActivityForResult(intent, 111);
            return;
        }
        if (view != null && (view.getId() == R.id.watch_icon || view.getId() == R.id.watch_text)) {
            DebugLogBuffer.INSTANCE.appendLog("GMD:click " + "watch");
            if (rewardAnim != null) rewardAnim.fadeOut(true);
            SoundManager.playEffect(0);
            dismiss();
            Intent intent = new Intent(activity, WatchActivity.class);
            intent.putExtra("loadlevel", level.id);
            activity.startActivityForResult(intent, 111);
            return;
        }
        if (view != null && (view.getId() == R.id.test_icon || view.getId() == R.id.test_text)) {
            DebugLogBuffer.INSTANCE.appendLog("GMD:click " + "test");
            if (rewardAnim != null) rewardAnim.fadeOut(true);
            // The hint applies only when the chapter is not completed and its star count is
            // neither 1 nor 3. For example, 0 or 2 stars on an unfinished chapter qualify, while 3
            // stars go straight to the test.
            if (!level.isCompleted() && (level.stars != 1) && (level.stars != 3)) {
                // the first attempt on an unfinished level shows a hint animation instead of opening the test
                if (firstTry && SettingsPrefs.INSTANCE.isLaunchAnimEnabled()) {
                    // Cleared before showing, so a second test tap, even while the hint runs,
                    // fades the hint and opens the test.
                    firstTry = false;
                    // The callbacks below read this field, not a local, so they act on whatever
                    // animation it holds when they fire.
                    rewardAnim = new AnimationView(activity);
                    rewardAnim.show(
                            AnimationType.HOME_YOU_NEED_TO_COLLECT, (ViewGroup) getView(),
                            new AnimationView.AnimationListener() {
                                @Override
                                public void onReady() {
                                    SoundManager.instance.duckTrack(
                                            100, null
                                    );
                                }

                                @Override
                                public void onProgress(double progress) {
                                    // Animation progress is forwarded to the home activity.
                                    activity.onProgress(progress);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    // Cancel and end both detach the animation view from its
                                    // parent. The instanceof check is also false when the parent
                                    // is null.
                                    if (
                                            rewardAnim != null
                                            && rewardAnim.getParent() instanceof ViewGroup
                                    ) {
                                        ((ViewGroup)rewardAnim.getParent()).removeView(rewardAnim);
                                    }
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (
                                            rewardAnim != null
                                            && rewardAnim.getParent() instanceof ViewGroup
                                    ) {
                                        ((ViewGroup)rewardAnim.getParent()).removeView(rewardAnim);
                                    }
                                }

                                @Override
                                public void onAnimationStart(Animator animation) {
                                    // The sound is chosen by the type's soundName, with null
                                    // passed when there is no animation or no type.
                                    AnimationType animType = rewardAnim == null ? null : rewardAnim.getAnimType();
                                    SoundManager.instance.playAnimationSound(
                                            animType == null ? null : animType.soundName
                                    );
                                }
                            }, true
                    );
                    if (rewardAnim == null) return;
                    rewardAnim.play();
                    // Returns without dismissing, so the dialog stays open under the hint.
                    return;
                }
            }
            // Reached when the chapter is complete or has 1 or 3 stars, when the hint was already
            // shown, or when launch animations are disabled.
            SoundManager.playEffect(0);
            dismiss();
            Intent intent = new Intent(activity, GameTestActivity.class);
            intent.putExtra("loadlevel", level.id);
            // Test results return under request code 121, apart from the 111 used by play and
            // watch.
            activity.startActivityForResult(intent, 121);
            return;
        }
        // Any other view, or null, fades out the hint and defers to the base dialog's click
        // handling.
        if (rewardAnim != null) rewardAnim.fadeOut(true);
        super.onClick(view);
    }
}
