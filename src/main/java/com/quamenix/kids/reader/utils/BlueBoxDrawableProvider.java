/*
 * Loads the blue letter-box drawable from the application's resources with its theme on each
 * invoke call; INSTANCE is one shared, stateless provider usable as a no-argument Kotlin function.
 */
package com.quamenix.kids.reader.utils;

import android.graphics.drawable.Drawable;

import com.quamenix.kids.reader.GameApp;
import com.quamenix.kids.reader.R;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class BlueBoxDrawableProvider extends Lambda<Drawable> implements Function0<Drawable> {
    public static final BlueBoxDrawableProvider INSTANCE = new BlueBoxDrawableProvider();

    public BlueBoxDrawableProvider() {
        super(0);
    }

    @Override
    public Drawable invoke() {
        return GameApp.getInstance2().getResources().getDrawable(R.drawable.ic_letter_box_blue, GameApp.getInstance2().getTheme());
    }
}
