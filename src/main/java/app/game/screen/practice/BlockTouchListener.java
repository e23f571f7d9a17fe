/*
 * Consumes every touch by returning true, so the attached view never reacts to touches itself.
 */
package app.game.screen.practice;

import android.view.MotionEvent;
import android.view.View;

public final class BlockTouchListener implements View.OnTouchListener {

	public BlockTouchListener() {

	}

	public final boolean onTouch(View view, MotionEvent motionevent) {
		return true;
	}
}
