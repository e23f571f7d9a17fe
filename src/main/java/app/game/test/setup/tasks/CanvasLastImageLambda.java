/*
 * Kotlin no-argument function that sets the canvas view's last-down image position to the
 * resolver's previousIndex, then requests a redraw and returns Unit.
 */
package app.game.test.setup.tasks;

import com.quamenix.kids.reader.game.test.core.CanvasView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CanvasLastImageLambda extends Lambda<Unit> implements Function0<Unit> {
    public final CanvasView view;

    public CanvasLastImageLambda(CanvasView view) {
        super(0);
        this.view = view;
    }

    @Override
    public Unit invoke() {
        view.setLastDownImagePosition(view.imageResolver.previousIndex);
        view.invalidate();
        return Unit.INSTANCE;
    }
}
