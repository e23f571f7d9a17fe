/*
 * Builds and starts the collect-the-words intro animation for a PlayActivity. The new
 * AnimationView is stored in the activity's levelAnimation field before it is shown, and
 * CollectWordsTouchListener looks for it there to fade it out on touch. It is attached to the view
 * with id root and then played.
 */
package app.learn.play.letters;

import android.view.View;
import android.view.ViewGroup;

import app.core.animation.AnimationType;
import app.core.animation.AnimationView;

import com.quamenix.kids.reader.R;
import com.quamenix.kids.reader.game.learn.play.PlayActivity;

import kotlin.jvm.internal.Intrinsics;

public final class InitCollectWordsRunnable implements Runnable {
    public final PlayActivity playActivity;

    public InitCollectWordsRunnable(PlayActivity playActivity) {
        this.playActivity = playActivity;
    }

    @Override
    public final void run() {
        PlayActivity activity = this.playActivity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        AnimationView animationView = activity.levelAnimation = new AnimationView(activity);
        AnimationType type = AnimationType.PLAY_COLLECT_THE_WORDS;
        View view = activity.findViewById(R.id.root);
        // Throws if the layout has no view with id root, since show needs a parent ViewGroup.
        Intrinsics.checkNotNullExpressionValue(view, "findViewById<RelativeLayout>(R.id.root)");
        animationView.show(type, (ViewGroup) view, activity, true);
        AnimationView current = activity.levelAnimation;
        if (current != null) {
            current.playAnimation();
        }
    }
}
