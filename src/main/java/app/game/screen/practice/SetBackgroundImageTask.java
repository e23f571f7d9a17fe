/*
 * Posted runnable that, once the image view has a height, widens it to a 19:5 aspect ratio,
 * stretches the image to fill it and loads the level's theme drawable, logging before and after
 * the load and printing any failure.
 */
package app.game.screen.practice;

import android.widget.ImageView;

import app.game.screen.TimedActivity;
import app.util.ActivityHelper;

public final class SetBackgroundImageTask implements Runnable {

	public final ImageView imageView;
	public final LevelPracticeActivity activity;

	public SetBackgroundImageTask(ImageView imageView, LevelPracticeActivity activity) {
		this.imageView = imageView;
		this.activity = activity;
	}

	public final void run() {

		final ImageView imageView = this.imageView;
		final TimedActivity activity = this.activity;

		// E.g. a height of 500 gives a width of 500 / 5 * 19 = 1900.
		imageView.getLayoutParams().width = (int) (imageView.getHeight() / 5.0f * 19);
		imageView.setAdjustViewBounds(true);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		try {
			ActivityHelper.log(activity, "SET IMAGE RESOURCE 1", null);
			imageView.setImageResource(activity.getLevel().getThemeDrawableId());
			ActivityHelper.log(activity, "SET IMAGE RESOURCE 2", null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
