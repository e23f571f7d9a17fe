/*
 * Full-screen landscape practice screen that steps through a level's words. onCreate loads the
 * level picked by the "loadlevel" extra, wires the home button and a touch-blocked scroll view,
 * and sizes the background once it is laid out. Each next press asks the stack list for the next
 * position, fills the card stack with that word and animates the scroll view to match. When no
 * position remains it returns the level id with RESULT_OK and finishes, while home and back clear
 * the card stack and return resultCode instead. Subclasses supply the layout and may hook
 * onNextPressed, onStackMoved and onScrolled.
 */
package app.game.screen.practice;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;

import app.cache.page.AddDefaultCardTask;
import app.cache.page.LetterStackLayout;
import app.core.cache.GameStore;
import app.debugreport.DebugLogBuffer;
import app.game.screen.TimedActivity;
import app.util.ActivityHelper;
import app.sound.player.SoundManager;
import app.core.animation.AnimationView;
import app.wordgame.letters.Word;

import com.quamenix.kids.reader.GameApp;
import com.quamenix.kids.reader.R;
import com.quamenix.kids.reader.game.learn.mutual.stacklist.StackListView;
import com.quamenix.kids.reader.views.CustomRelativeLayout;

import kotlin.jvm.internal.Intrinsics;

public abstract class LevelPracticeActivity<T extends LetterView> extends TimedActivity
		implements View.OnClickListener, LetterStackLayout.Callback {
	public StackListView<T> stackList;
	/**
	 * Result passed to setResult when leaving by home or back; it defaults to 0, which is
	 * Activity.RESULT_CANCELED.
	 */
	public int resultCode;
	public HorizontalScrollView scrollView;
	/**
	 * Index of the word the card stack starts with; bindStartWord clamps negative values to 0.
	 */
	public int startPosition;
	public LetterStackLayout<T> cardStack;

	/**
	 * Set in onPause so the next onResume redraws the stack list once.
	 */
	public boolean wasPaused;
	public AnimationView levelAnimation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		setRequestedOrientation(0);
		setContentView(getLayoutId());

		// set the parent activity id
		CustomRelativeLayout clRoot = (CustomRelativeLayout) findViewById(R.id.root);
		clRoot.setActivityID(getLogTag());

		// A missing extra looks up id 0.
		level = GameStore.instance.findGameById(getIntent().getIntExtra("loadlevel", 0));
		((ImageView) findViewById(R.id.btn_home)).setOnClickListener(this);

		scrollView = findViewById(R.id.scroll_view);
		// User scrolling is blocked, so the view moves only through the animator in onClick.
		scrollView.setOnTouchListener(new BlockTouchListener());

		ImageView imageView = findViewById(R.id.background_image);

		// Posted so the image already has its measured height when the task sizes it.
		imageView.post(new SetBackgroundImageTask(imageView, this));

		stackList = findViewById(R.id.stackList);
	}
	public abstract int getLayoutId();

	@Override
	public void onResume() {
		super.onResume();
		GameApp.getInstance2().setCurrentActivity(this);
		ActivityHelper.hideSystemUi(this);
		if (wasPaused && stackList != null) {
			stackList.invalidate();
		}

		wasPaused = false;
		SoundManager.instance.dispatchSound(101, getLevel().theme, true, false);
	}

	@Override
	public void onPause() {
		// The level animation and sounds are paused before super.onPause logs the elapsed time and stops the
		// stats timer.
		GameApp.getInstance2().setCurrentActivity(null);
		wasPaused = true;
		if (levelAnimation != null)
			levelAnimation.cancelAnimation();

		SoundManager.instance.pauseAll(true);
		super.onPause();
	}

	/**
	 * Spreads the scroll range, the background width minus the stack width, evenly over wordCount
	 * - 1 steps; e.g. width 1900, stack 300 and 5 words give 400 px per step.
	 */
	public final float computeStepWidth(int stackWidth, int wordCount) {
		return (float) ((findViewById(R.id.background_image)).getWidth() - stackWidth) / (wordCount - 1);
	}

	public final HorizontalScrollView getScrollView() {
		HorizontalScrollView view = scrollView;
		if (view != null)
			return view;
		else {
			Intrinsics.throwUninitializedPropertyAccessException("scrollView");
			throw null;
		}
	}

	public void onScrolled(float f) {}

	public void bindStartWord() {
		if (cardStack != null) {
			// Fills the letters now only when the stack has a finished layout; otherwise a
			// one-shot layout listener does the same work once it has one.
			if (cardStack.isLaidOut() && !cardStack.isLayoutRequested()) {
				if (cardStack != null) {

					Word currentStartWord = getLevel().words.get(Math.max(startPosition, 0));
					Word currentWord = getLevel().currentWord;
					// Passes the current word's syllable bounds, or null when no word is current.
					cardStack.initLetters(currentStartWord, currentWord == null ? null : currentWord.syllableBounds);
				}
			} else {
				cardStack.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View view, int i1, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
						// Removes itself first so the letters are filled only on the first layout
						// change.
						view.removeOnLayoutChangeListener(this);
						if (cardStack != null) {
							Word currentStartWord = getLevel().words.get(Math.max(startPosition, 0));
							Word currentWord = getLevel().currentWord;
							cardStack.initLetters(currentStartWord,
									currentWord == null ? null : currentWord.syllableBounds);
						}
					}
				});
			}
		}
	}

	@Override
	public void onClick(View view) {
		Integer valueOf = null;
		if (view != null) {
			valueOf = Integer.valueOf(view.getId());
		}
		if (valueOf != null && valueOf.intValue() == R.id.btn_next) {
			DebugLogBuffer.appendLog("LA: oclick btnNext");
			SoundManager.instance.dispatchSound(0, null, false, false);
			if (stackList != null) {
				stackList.glareShown = false;
				stackList.glarePending = true;
				stackList.post(new AddDefaultCardTask(stackList));
			}
			onNextPressed();
			// The stack list chooses the next index; -1 or an index past the last word ends the
			// level.
			int position = stackList.getNextStackPosition();
			if (position != -1 && position < getLevel().getWordCount()) {
				if (cardStack != null) {
					Word currentStartWord = getLevel().words.get(position);
					// Unlike bindStartWord, no syllable bounds are passed here.
					cardStack.initLetters(currentStartWord, null);
				}
				onStackMoved(position);
			} else {
				if (cardStack != null) {
					cardStack.clearAll();
				}
				((RelativeLayout)findViewById(R.id.practice_holder)).setVisibility(View.GONE);

				// Sends the level id back under the same "loadlevel" key that opened this screen.
				Intent returnIntent = new Intent();
				returnIntent.putExtra("loadlevel", getLevel().id);
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
				return;
			}

			float pos = (float) position;

			// Target scroll is the position times the step width; e.g. position 2 at 400 px per
			// step scrolls to 800 over 800 ms.
			int toX = (int) (pos * computeStepWidth(cardStack.getWidth(), getLevel().getWordCount()));
			long duration = 800L;
			ObjectAnimator scrollAnimation = ObjectAnimator.ofInt(getScrollView(), "scrollX", toX);
			scrollAnimation.setDuration(duration);
			scrollAnimation.start();


		} else if (valueOf != null && valueOf.intValue() == R.id.btn_home) {
			DebugLogBuffer.appendLog("LA: btn home");
			// Home fades out the level animation before finishing with resultCode.
			stopTimer();
			finishLevel();
		}
	}

	// Called after next button is pressed and before StackMoved
	public void onNextPressed() {}

	public void onStackMoved(int position) {}

	// Any touch on the stack counts as activity, like a touch on the letters area.
	public void onStackTouched() {
		stopTimer();
	}

	public final void stopTimer() {
		if (levelAnimation != null) {
			levelAnimation.fadeOut(false);
		}
	}

	@Override
	public void onStackEmptied() {
		setRequestedOrientation(0);
		// recreate rebuilds the screen through onCreate with the same intent, so the level loads
		// again from the start.
		recreate();
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Hides the system UI again on every focus change, in addition to onResume.
		ActivityHelper.hideSystemUi(this);
	}

	public final void finishLevel() {
		SoundManager.instance.dispatchSound(0, null, false, false);
		SoundManager.instance.pauseClip();

		if (cardStack != null) {
			cardStack.clearAll();
		}
		setResult(resultCode);
		finish();
	}


	@Override
	public void onBackPressed() {
		// Back acts like home, except that it does not fade out the level animation.
		finishLevel();
	}

	@Override
	public void onDestroy() {
		// Clears both views after the superclass teardown; each may still be null.
		super.onDestroy();
		if (stackList != null) {
			stackList.clear();
		}
		if (cardStack != null) {
			cardStack.clearAll();
		}
	}
}
