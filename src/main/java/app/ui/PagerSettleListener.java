package app.ui;

import android.animation.Animator;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Starts a drag on the pager when the animation starts and settles it
 * when the animation ends.
 */
public final class PagerSettleListener implements Animator.AnimatorListener {

    public final ViewPager2 pager;

    public PagerSettleListener(ViewPager2 pager) {
        this.pager = pager;
    }

    @Override
    public void onAnimationEnd(@NonNull Animator animation) {
        this.pager.endFakeDrag();
    }

    @Override
    public void onAnimationCancel(@NonNull Animator animation) {
        // Do nothing
    }

    @Override
    public void onAnimationStart(@NonNull Animator animation) {
        this.pager.beginFakeDrag();
    }

    @Override
    public void onAnimationRepeat(@NonNull Animator animation) {
        // Do nothing
    }
}
