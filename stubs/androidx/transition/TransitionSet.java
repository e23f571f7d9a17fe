// Stand-in for androidx.transition.TransitionSet (androidx transition, not served here): hands on to
// android.transition.TransitionSet (default ordering: together).
package androidx.transition;

public class TransitionSet extends Transition {
    public TransitionSet() {
        super(new android.transition.TransitionSet());
    }

    public TransitionSet addTransition(Transition transition) {
        ((android.transition.TransitionSet) framework).addTransition(transition.framework);
        return this;
    }

    /** The framework transitions capture their own values. */
    @Override
    public void captureStartValues(TransitionValues transitionValues) {
    }

    /** The framework transitions capture their own values. */
    @Override
    public void captureEndValues(TransitionValues transitionValues) {
    }
}
