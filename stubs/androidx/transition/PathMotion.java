// Stand-in for androidx.transition.PathMotion (androidx transition, not served here): holds the framework
// android.transition.PathMotion that Transition.setPathMotion hands on.
package androidx.transition;

public abstract class PathMotion {
    final android.transition.PathMotion framework;

    PathMotion(android.transition.PathMotion framework) {
        this.framework = framework;
    }
}
