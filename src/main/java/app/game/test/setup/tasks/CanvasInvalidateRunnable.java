/*
 * Requests a canvas redraw when run, but only if the view is active and the wave thread's
 * processed bitmap is non-null and not yet recycled. Otherwise it does nothing.
 */
package app.game.test.setup.tasks;

import android.graphics.Bitmap;

import com.quamenix.kids.reader.game.test.core.CanvasView;

public final class CanvasInvalidateRunnable implements Runnable {
    public final CanvasView view;
    public final CanvasView.WaveThread owner;

    public CanvasInvalidateRunnable(CanvasView view, CanvasView.WaveThread owner) {
        this.view = view;
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (!view.active) {
            return;
        }

        Bitmap processedBitmap = owner.processedBitmap;
        if (processedBitmap != null && !processedBitmap.isRecycled()) {
            view.invalidate();
        }
    }
}
