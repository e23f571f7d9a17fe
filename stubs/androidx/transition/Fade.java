// Stand-in for androidx.transition.Fade (androidx transition, not served here): hands on to android.transition.Fade.
package androidx.transition;

public class Fade extends Transition {
    public Fade() {
        super(new android.transition.Fade());
    }

    /** The framework transition captures its own values. */
    @Override
    public void captureStartValues(TransitionValues transitionValues) {
    }

    /** The framework transition captures its own values. */
    @Override
    public void captureEndValues(TransitionValues transitionValues) {
    }
}
