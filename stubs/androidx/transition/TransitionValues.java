// Stand-in for androidx.transition.TransitionValues (androidx transition, not served here): the public view and
// values of one captured view. For a project Transition subclass it shares the map of the framework's
// android.transition.TransitionValues, so what the subclass captures reaches its createAnimator.
package androidx.transition;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Equality is by identity only; the library's equals compares view and values.
 */
public class TransitionValues {
    public final Map<String, Object> values;
    public View view;

    public TransitionValues(View view) {
        this.view = view;
        this.values = new HashMap<>();
    }

    private TransitionValues(View view, Map<String, Object> values) {
        this.view = view;
        this.values = values;
    }

    static TransitionValues of(android.transition.TransitionValues framework) {
        return framework == null ? null : new TransitionValues(framework.view, framework.values);
    }
}
