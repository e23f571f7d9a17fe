/*
 * Prepares the activity's canvas view for a round. It links the view to the activity and level,
 * gives it a shuffled copy of the level's words, and builds a new ImageResolver from that list and
 * the level's border color. It then starts a ThumbnailLoadTask on a new thread with a callback.
 * That callback marks the view active, requests a redraw and posts a sound dispatch 50 ms later.
 */
package app.game.test.setup;

import android.content.Context;

import app.debugreport.DebugLogBuffer;
import app.game.test.setup.tasks.ImageRefreshOnceRunnable;
import app.game.test.setup.tasks.ImageResolver;
import app.game.test.setup.tasks.ThumbnailLoadTask;
import app.wordgame.letters.Chapter;
import app.wordgame.letters.Word;

import com.quamenix.kids.reader.game.test.GameTestActivity;
import com.quamenix.kids.reader.game.test.core.CanvasView;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.random.Random;

public final class PrepareCanvasRunnable implements Runnable {
    public final GameTestActivity activity;

    public PrepareCanvasRunnable(GameTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        CanvasView view = activity.imagesHolder;
        Chapter level = activity.getLevel();

        DebugLogBuffer.appendLog("GTA: canvaseview prepare1");

        view.activity = activity;
        view.level = level;
        // The cast relies on shuffled returning an ArrayList; level.words itself keeps its order.
        view.words = (ArrayList<Word>) CollectionsKt.shuffled(level.words, Random.Default);
        Context context = view.getContext();
        // The resolver gets the shuffled list, so it sees the same word order as view.words.
        view.imageResolver = new ImageResolver(context, view.words, level.borderColor);

        DebugLogBuffer.appendLog("GTA: canvaseview prepare1.1");

        ImageResolver imageResolver = view.imageResolver;
        Function0<Unit> callback = () -> {
            DebugLogBuffer.appendLog("GTA: canvaseview prepare3");

            // active is set before invalidate because the canvas invalidate runnables return early
            // while it is false.
            view.active = true;
            view.invalidate();

            view.postDelayed(ImageRefreshOnceRunnable.instance, 50L);

            DebugLogBuffer.appendLog("GTA: canvaseview prepare4");

            return Unit.INSTANCE;
        };
        // Load the images in the background, then run the callback
        ThumbnailLoadTask task = new ThumbnailLoadTask(imageResolver, callback);
        // run returns right after starting the thread, so the prepare2 log line can come before
        // prepare3.
        new Thread(task).start();

        DebugLogBuffer.appendLog("GTA: canvaseview prepare2");
    }
}
