/*
 * Transition that stores no view values and animates only views that appear. For such a view it
 * returns one ObjectAnimator that drives scaleX and scaleY together from 0 to 1.
 */
package app.ui.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View
import android.view.ViewGroup
import androidx.transition.Transition
import androidx.transition.TransitionValues

/**
 * Scales an appearing target view in from nothing to its full size.
 */
class ScaleTransition : Transition() {

    override fun captureStartValues(transitionValues: TransitionValues) {
    }

    override fun captureEndValues(transitionValues: TransitionValues) {
    }

    override fun createAnimator(sceneRoot: ViewGroup, startValues: TransitionValues?, endValues: TransitionValues?): Animator? {
        // No start values means the view is not in the start scene, so views that were already
        // there and views that are leaving get no animator.
        if (startValues != null || endValues == null) {
            return null
        }
        return ObjectAnimator.ofPropertyValuesHolder(
            endValues.view,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f)
        )
    }
}
