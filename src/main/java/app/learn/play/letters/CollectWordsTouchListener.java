/*
 * Touch listener for the collect-words screen of a PlayActivity. A finger going down fades out the
 * activity's level animation, and the event is then left for the view's normal handling.
 */
package app.learn.play.letters;

import android.view.MotionEvent;
import android.view.View;

import app.core.animation.AnimationView;
import app.game.screen.practice.LevelPracticeActivity;

import com.quamenix.kids.reader.game.learn.play.PlayActivity;

import kotlin.jvm.internal.Intrinsics;

public final class CollectWordsTouchListener implements View.OnTouchListener {
    public final PlayActivity playActivity;

    public CollectWordsTouchListener(PlayActivity playActivity) {
        this.playActivity = playActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // PlayActivity is used through its LevelPracticeActivity type to reach the levelAnimation
        // field.
        LevelPracticeActivity activity = this.playActivity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // Stop the hint animation on ACTION_DOWN
        if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            AnimationView animationView = activity.levelAnimation;
            // The field stays null until InitCollectWordsRunnable creates the animation, so
            // touches before that do nothing here.
            if (animationView != null) {
                animationView.fadeOut(false);
            }
        }
        // Returning false leaves the event unconsumed, so the touched view still receives it.
        return false;
    }
}
