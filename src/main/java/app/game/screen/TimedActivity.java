/*
 * Base activity that times each visible session. onResume records the start time, starts the app's
 * stats timer and logs the tag, adding the level's thumb when a level is set. onPause logs the
 * elapsed span and stops the timer. Subclasses supply the log tag and assign the level.
 */
package app.game.screen;

import androidx.appcompat.app.AppCompatActivity;

import app.debugreport.DebugLogBuffer;
import app.wordgame.letters.Chapter;

import com.quamenix.kids.reader.GameApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.jvm.internal.Intrinsics;

public abstract class TimedActivity extends AppCompatActivity {


	public long startTime;

	public abstract String getLogTag();

	public Chapter level;

	/**
	 * Non-null accessor for level that throws an uninitialized-property exception when level was
	 * never set. The log lines test the field first so they can run before assignment.
	 */
	public final Chapter getLevel() {
		Chapter levelData = this.level;
		if (levelData != null)
			return levelData;
		else {
			Intrinsics.throwUninitializedPropertyAccessException("level");
			throw null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		setRequestedOrientation(0);
		startTime = System.currentTimeMillis();
		GameApp.getInstance2().updateStatsTimer(Boolean.TRUE);

		DebugLogBuffer.appendStat(getLogTag() + " onResume" + (level != null ? ":" + getLevel().thumb : ""));
	}

	@Override
	public void onPause() {
		super.onPause();
		setRequestedOrientation(0);
		// elapsed time since onResume, formatted as a UTC clock time
		Date date = new Date(System.currentTimeMillis() - startTime);
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		DebugLogBuffer.appendStat(getLogTag() + " onPause:" + (level != null ? getLevel().thumb + ";" : "") + ' ' + formatter.format(date));
		GameApp.getInstance2().updateStatsTimer(Boolean.FALSE);
	}

}
