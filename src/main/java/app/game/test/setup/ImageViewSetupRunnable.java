/*
 * Sizes an image view to a fixed ratio from its current height, then shows the level's theme
 * drawable stretched to fill it.
 */
package app.game.test.setup;

import android.widget.ImageView;

import com.quamenix.kids.reader.game.test.GameTestActivity;

public final class ImageViewSetupRunnable implements Runnable {
    public final ImageView imageView;
    public final GameTestActivity activity;

    public ImageViewSetupRunnable(ImageView imageView, GameTestActivity activity) {
        this.imageView = imageView;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Width is the height times 19/5, so a 100 px tall view becomes 380 px wide; an unmeasured
        // height of 0 gives width 0.
        int width = (int) (19f * ((float) imageView.getHeight() / 5f));
        imageView.getLayoutParams().width = width;
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        try {
            imageView.setImageResource(activity.getLevel().getThemeDrawableId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
