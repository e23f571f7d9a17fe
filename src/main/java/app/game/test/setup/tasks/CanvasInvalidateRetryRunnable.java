/*
 * Redraws the canvas view only while the view is active and the owning wave thread's processed
 * bitmap exists and is not recycled. In any other case it returns without doing anything.
 */
package app.game.test.setup.tasks;

import android.graphics.Bitmap;

import com.quamenix.kids.reader.game.test.core.CanvasView;

public final class CanvasInvalidateRetryRunnable implements Runnable {
    public final CanvasView view;
    public final CanvasView.WaveThread owner;

    public CanvasInvalidateRetryRunnable(CanvasView view, CanvasView.WaveThread owner) {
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
