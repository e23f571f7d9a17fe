/*
 * Empty end hook to subclass; AnimatedLetterDrawable passes itself to it when its animator ends.
 */
package app.cache.snow.drawable;

import android.graphics.drawable.Drawable;

/**
 * Told when an {@link AnimatedLetterDrawable} has finished its animation.
 */
public abstract class AnimationCallback {

    public void onDrawableEnd(Drawable drawable) {
    }
}
