/*
 * Static helper that reads a colour resource through the given theme, so themed colour references
 * resolve against that theme.
 */
package app.cache.snow.drawable;

import android.content.res.Resources;

/**
 * Colour lookup for the letter drawables.
 */
public final class ResourceColors {

    private ResourceColors() {
    }

    public static int getColor(Resources res, int id, Resources.Theme theme) {
        return res.getColor(id, theme);
    }
}
