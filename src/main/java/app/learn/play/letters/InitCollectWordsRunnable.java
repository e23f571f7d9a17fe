package app.learn.play.letters;

import android.view.View;
import android.view.ViewGroup;

import app.core.animation.AnimationType;
import app.core.animation.AnimationView;

import com.quamenix.kids.reader.R;
import com.quamenix.kids.reader.game.learn.play.PlayActivity;

public final class InitCollectWordsRunnable implements Runnable {
    public final PlayActivity playActivity;

    public InitCollectWordsRunnable(PlayActivity playActivity) {
        this.playActivity = playActivity;
    }

    @Override
    public final void run() {
        PlayActivity activity = this.playActivity;
        e.j.b.d_2.d(activity, "this$0");
        // A new AnimationView replaces any view already stored on the activity before it is
        // attached.
        AnimationView animationView = activity.animationView = new AnimationView(activity);
        AnimationType type = AnimationType.PLAY_COLLECT_THE_WORDS;
        View view = activity.findViewById(R.id.root);
        // The layout must contain a view with id root, and it is used as a ViewGroup.
        e.j.b.d_2.c(view, "findViewById<RelativeLayout>(R.id.root)");
        animationView.attach(type, (ViewGroup) view, activity, true);
        // start reads the field back, so it acts on whatever view the field holds at this point.
        AnimationView current = activity.animationView;
        if (current != null) {
            current.start();
        }
    }
}
