// Stand-in for androidx.transition.TransitionManager (androidx transition, not served here): only the members this
// project calls, handed on to android.transition.TransitionManager.
package androidx.transition;

public class TransitionManager {

    /** Changes to the scene with the framework's default AutoTransition. */
    public static void go(Scene scene) {
        android.transition.TransitionManager.go(scene.framework);
    }

    /** Changes to the scene with the given transition; a null transition changes it at once. */
    public static void go(Scene scene, Transition transition) {
        android.transition.TransitionManager.go(scene.framework, transition == null ? null : transition.framework);
    }
}
