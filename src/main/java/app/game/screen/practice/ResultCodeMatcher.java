/*
 * Zero-argument function that reports whether the held letter view's style field equals 2, read
 * afresh on each invoke.
 */
package app.game.screen.practice;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ResultCodeMatcher extends Lambda<Boolean> implements Function0<Boolean> {

	public final LetterView activity;

	public ResultCodeMatcher(final LetterView activity) {
		super(0);
		this.activity = activity;
	}

	public final Boolean invoke() {
		return this.activity.style == 2;
	}
}
