// Stand-in for androidx.core.content.res.ResourcesCompat (androidx core, not served here): only the members this
// project calls, handed on to android.content.res.Resources.
package androidx.core.content.res;

import android.content.res.Resources;

public final class ResourcesCompat {
    private ResourcesCompat() {
    }

    public static int getColor(Resources res, int id, Resources.Theme theme) throws Resources.NotFoundException {
        return res.getColor(id, theme);
    }
}
