// Stand-in for androidx.transition.Transition (androidx transition, not served here): only the members this project
// calls. Each Transition hands on to an android.transition.Transition: Fade, ChangeBounds and TransitionSet to the
// framework class of the same name; a project subclass (which overrides captureStartValues / captureEndValues /
// createAnimator) to a framework Transition that calls back into it.
package androidx.transition;

import android.animation.Animator;
import android.view.ViewGroup;

public abstract class Transition {

    /** The framework transition that does the work. */
    final android.transition.Transition framework;

    private PathMotion pathMotion;

    /** For project subclasses: the framework calls back into captureStartValues / captureEndValues / createAnimator. */
    public Transition() {
        this.framework = new Bridge(this);
    }

    Transition(android.transition.Transition framework) {
        this.framework = framework;
    }

    public abstract void captureStartValues(TransitionValues transitionValues);

    public abstract void captureEndValues(TransitionValues transitionValues);

    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        return null;
    }

    public Transition addTarget(int targetId) {
        framework.addTarget(targetId);
        return this;
    }

    public Transition setDuration(long duration) {
        framework.setDuration(duration);
        return this;
    }

    public long getDuration() {
        return framework.getDuration();
    }

    public Transition setStartDelay(long startDelay) {
        framework.setStartDelay(startDelay);
        return this;
    }

    public long getStartDelay() {
        return framework.getStartDelay();
    }

    public void setPathMotion(PathMotion pathMotion) {
        this.pathMotion = pathMotion;
        framework.setPathMotion(pathMotion == null ? null : pathMotion.framework);
    }

    public PathMotion getPathMotion() {
        // This is null until set and after setPathMotion(null); the library returns its
        // straight-line default then. The framework transition still falls back to straight lines.
        return pathMotion;
    }

    public Transition addListener(final TransitionListener listener) {
        final Transition self = this;
        framework.addListener(new android.transition.Transition.TransitionListener() {
            @Override
            public void onTransitionStart(android.transition.Transition transition) {
                listener.onTransitionStart(self);
            }

            @Override
            public void onTransitionEnd(android.transition.Transition transition) {
                listener.onTransitionEnd(self);
            }

            @Override
            public void onTransitionCancel(android.transition.Transition transition) {
                listener.onTransitionCancel(self);
            }

            @Override
            public void onTransitionPause(android.transition.Transition transition) {
                listener.onTransitionPause(self);
            }

            @Override
            public void onTransitionResume(android.transition.Transition transition) {
                listener.onTransitionResume(self);
            }
        });
        return this;
    }

    public interface TransitionListener {
        void onTransitionStart(Transition transition);

        void onTransitionEnd(Transition transition);

        void onTransitionCancel(Transition transition);

        void onTransitionPause(Transition transition);

        void onTransitionResume(Transition transition);
    }

    /** Framework transition that hands the capture and animator steps to a project subclass. */
    private static final class Bridge extends android.transition.Transition {
        private final Transition owner;

        Bridge(Transition owner) {
            this.owner = owner;
        }

        @Override
        public void captureStartValues(android.transition.TransitionValues values) {
            // Each call makes a fresh wrapper that shares only the map, so a view the subclass
            // assigns is lost and createAnimator gets a different object. The library passes the
            // same TransitionValues throughout.
            owner.captureStartValues(TransitionValues.of(values));
        }

        @Override
        public void captureEndValues(android.transition.TransitionValues values) {
            owner.captureEndValues(TransitionValues.of(values));
        }

        @Override
        public Animator createAnimator(ViewGroup sceneRoot, android.transition.TransitionValues startValues,
                                       android.transition.TransitionValues endValues) {
            return owner.createAnimator(sceneRoot, TransitionValues.of(startValues), TransitionValues.of(endValues));
        }
    }
}
