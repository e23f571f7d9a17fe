/*
 * Kotlin zero-argument function object, arity 0 passed to Lambda. When invoked, it marks the
 * CanvasView active, requests a redraw and schedules the shared ImageRefreshRunnable on that view,
 * then returns Unit.
 */
package app.kids.game.base.screen.test.tasks;

import app.game.test.setup.tasks.ImageRefreshRunnable;

import com.quamenix.kids.reader.game.test.core.CanvasView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Runs on the main thread once the next word's pictures are loaded: the canvas is made ready again
 * and redrawn, and the fly-in sound follows 50 ms later, as after the first load.
 */
public final class NextImageCallback extends Lambda<Unit> implements Function0<Unit> {
    public final CanvasView view;

    public NextImageCallback(CanvasView view) {
        super(0);
        this.view = view;
    }

    @Override
    public Unit invoke() {
        // Set before invalidate so the coming draw already sees the view active.
        view.active = true;
        view.invalidate();
        view.postDelayed(ImageRefreshRunnable.instance, 50L);
        return Unit.INSTANCE;
    }
}
