// Stand-in for androidx.transition.Scene (androidx transition, not served here): hands on to android.transition.Scene.
package androidx.transition;

import android.view.View;
import android.view.ViewGroup;

public class Scene {
    final android.transition.Scene framework;

    public Scene(ViewGroup sceneRoot, View layout) {
        this.framework = new android.transition.Scene(sceneRoot, layout);
    }
}
