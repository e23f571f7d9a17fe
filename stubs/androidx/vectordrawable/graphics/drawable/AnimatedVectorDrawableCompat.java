// Stand-in for androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat (androidx vectordrawable, not
// served here): only the members this project calls. It wraps the framework drawable of the resource (an
// android.graphics.drawable.AnimatedVectorDrawable for an <animated-vector>) and hands start/stop on to it.
package androidx.vectordrawable.graphics.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.util.Log;

public class AnimatedVectorDrawableCompat extends DrawableWrapper implements Animatable {

    private AnimatedVectorDrawableCompat(Drawable drawable) {
        super(drawable);
    }

    /** The drawable of resId, or null when it cannot be loaded (as the library answers a parse failure). */
    public static AnimatedVectorDrawableCompat create(Context context, int resId) {
        try {
            Drawable drawable = context.getResources().getDrawable(resId, context.getTheme());
            return drawable == null ? null : new AnimatedVectorDrawableCompat(drawable);
        } catch (Resources.NotFoundException e) {
            Log.e("AnimatedVDCompat", "parser error", e);
            return null;
        }
    }

    @Override
    public void start() {
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).start();
        }
    }

    @Override
    public void stop() {
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).stop();
        }
    }

    @Override
    public boolean isRunning() {
        return getDrawable() instanceof Animatable && ((Animatable) getDrawable()).isRunning();
    }
}
