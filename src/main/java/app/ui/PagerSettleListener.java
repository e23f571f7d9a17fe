package app.ui;

import android.animation.Animator;
import android.os.SystemClock;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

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
        b.v.c.d_2 drag = this.pager.w;
        b.v.c.f_2 scroll = drag.b;
        boolean dragging;
        // All settling below runs only while scroll.m is set.
        if (scroll.m) {
            dragging = scroll.f == 1;

            if (!dragging || scroll.m) {
                scroll.m = false;
                scroll.h();
                b.v.c.f_2.a pending = scroll.g;
                if (pending.c == 0) {
                    scroll = drag.b;
                    int target = pending.a;
                    if (target != scroll.h) {
                        scroll.c(target);
                    }

                    scroll.d(0);
                    scroll.f();
                } else {
                    drag.b.d(2);
                }
            }


            VelocityTracker tracker = drag.d;
            // Velocity is in pixels per second, capped at drag.e, which onAnimationStart sets from
            // the scaled maximum fling velocity.
            tracker.computeCurrentVelocity(1000, drag.e);
            int xVelocity = (int) tracker.getXVelocity();
            int yVelocity = (int) tracker.getYVelocity();

            if (!drag.c.H(xVelocity, yVelocity)) {
                ViewPager2 viewPager = drag.a;
                View v = viewPager.t.c(viewPager.p);
                int[] distance;
                if (v != null) {
                    distance = viewPager.t.b(viewPager.p, v);
                } else {
                    distance = null;
                }

                // Scrolls only when the distance is nonzero on some axis; a null view gives no
                // scroll.
                if (distance != null && (distance[0] != 0 || distance[1] != 0)) {
                    viewPager.s.l0(distance[0], distance[1]);
                }
            }

        }
    }

    @Override
    public void onAnimationCancel(@NonNull Animator animation) {
        // Do nothing
    }

    @Override
    public void onAnimationStart(@NonNull Animator animation) {
        b.v.c.d_2 drag = this.pager.w;
        boolean dragging = drag.b.f == 1;
        // Nothing is reset while drag.b.f is 1.
        if (!dragging) {
            drag.g = 0;
            drag.f = 0;
            // This uptime is reused as the event time of the call at the end of this method.
            drag.h = SystemClock.uptimeMillis();
            VelocityTracker tracker = drag.d;
            // The tracker is created once and afterwards only cleared, so the velocity cap is read
            // only on first use.
            if (tracker == null) {
                drag.d = VelocityTracker.obtain();
                drag.e = ViewConfiguration.get(drag.a.getContext()).getScaledMaximumFlingVelocity();
            } else {
                tracker.clear();
            }
            b.v.c.f_2 scroll = drag.b;
            scroll.e = 4;
            scroll.g(true);
            if (!drag.b.e()) {
                drag.c.s0();
            }

            drag.a(drag.h, 0, 0.0F, 0.0F);
        }
    }

    @Override
    public void onAnimationRepeat(@NonNull Animator animation) {
        // Do nothing
    }
}
