// Stand-in for androidx.transition.ChangeBounds (androidx transition, not served here): hands on to android.transition.ChangeBounds.
package androidx.transition;

public class ChangeBounds extends Transition {
    public ChangeBounds() {
        super(new android.transition.ChangeBounds());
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
