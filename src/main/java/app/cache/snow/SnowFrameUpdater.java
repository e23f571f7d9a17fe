/*
 * Advances every snowflake of a SnowFallView by one frame and then requests a redraw. Each flake
 * moves by drift across and fallSpeed down. A flake below the owner's height is reset with its
 * negative size.
 */
package app.cache.snow;

import com.quamenix.kids.reader.views.SnowFallView;

import kotlin.jvm.internal.Intrinsics;

// Frame update runnable
public final class SnowFrameUpdater implements Runnable {

    public final SnowFallView view;

    public SnowFrameUpdater(SnowFallView view) {
        this.view = view;
    }

    public final void run() {
        SnowFallView snowView = this.view;
        Intrinsics.checkNotNullParameter(snowView, "this$0");

        // Update snowflakes and their positions
        SnowFallView.Snowflake[] flakes = this.view.snowflakes;
        if (flakes != null) {
            int count = flakes.length;

            for (int index = 0; index < count; ++index) {
                SnowFallView.Snowflake flake = flakes[index];
                flake.x += flake.drift;
                flake.y += flake.fallSpeed;
                // Reset position when flake falls off the bottom
                if (flake.y > (float) flake.owner.getHeight()) {
                    flake.reset(-flake.size);
                }
            }
        }


        // The redraw is requested on the next display frame; this task does not repost itself, so
        // further motion needs it to be posted again.
        this.view.postInvalidateOnAnimation();
    }

}
