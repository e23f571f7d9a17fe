// Stand-in for com.airbnb.lottie.LottieAnimationView (Lottie, not served here): only the members this project calls.
// It draws nothing. setAnimationFromJson reads the animation's length from the JSON ("ip", "op" frames and "fr" frame
// rate: (op - ip) / fr seconds) and calls the failure listener at once when the JSON cannot be read. playAnimation()
// runs a ValueAnimator (0..1) over that length and reports start, repeat and end to the added
// Animator.AnimatorListeners (a set, as in Lottie: one added twice hears each event once); cancelAnimation() stops it and reports only onAnimationCancel, as Lottie does.
package com.airbnb.lottie;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import org.json.JSONObject;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class LottieAnimationView extends AppCompatImageView {

    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private final Set<Animator.AnimatorListener> animatorListeners = new CopyOnWriteArraySet<>();
    private LottieListener<Throwable> failureListener;
    /** Length of the loaded composition in ms; -1 while none is loaded. */
    private volatile long compositionDuration = -1L;
    private volatile boolean playWhenLoaded;
    private boolean canceling;

    public LottieAnimationView(Context context) {
        super(context);
        init();
    }

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                for (Animator.AnimatorListener listener : animatorListeners) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                for (Animator.AnimatorListener listener : animatorListeners) {
                    listener.onAnimationRepeat(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (canceling) {
                    return;
                }
                for (Animator.AnimatorListener listener : animatorListeners) {
                    listener.onAnimationEnd(animation);
                }
            }
        });
    }

    /** Listener for a JSON that cannot be loaded; without one such a failure throws, as in Lottie. */
    public void setFailureListener(LottieListener<Throwable> listener) {
        failureListener = listener;
    }

    /** Loads the animation from its JSON text; cacheKey is not used here. */
    public void setAnimationFromJson(String jsonString, String cacheKey) {
        long duration;
        try {
            JSONObject json = new JSONObject(jsonString);
            double inFrame = json.getDouble("ip");
            double outFrame = json.getDouble("op");
            double frameRate = json.getDouble("fr");
            if (frameRate <= 0 || outFrame < inFrame) {
                throw new IllegalArgumentException("Bad frames: ip " + inFrame + ", op " + outFrame + ", fr " + frameRate);
            }
            duration = (long) ((outFrame - inFrame) / frameRate * 1000d);
        } catch (Exception e) {
            if (failureListener == null) {
                throw new IllegalStateException("Unable to parse composition", e);
            }
            failureListener.onResult(e);
            return;
        }
        compositionDuration = duration;
        if (playWhenLoaded) {
            playWhenLoaded = false;
            new Handler(Looper.getMainLooper()).post(this::playAnimation);
        }
    }

    /** Plays from the start; before a composition is loaded, plays once it is. */
    public void playAnimation() {
        if (compositionDuration < 0) {
            playWhenLoaded = true;
            return;
        }
        animator.setDuration(compositionDuration);
        animator.start();
    }

    /** Stops the animation; the listeners hear onAnimationCancel (not onAnimationEnd). */
    public void cancelAnimation() {
        playWhenLoaded = false;
        canceling = true;
        try {
            animator.cancel();
        } finally {
            canceling = false;
        }
        for (Animator.AnimatorListener listener : animatorListeners) {
            listener.onAnimationCancel(animator);
        }
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        animatorListeners.add(listener);
    }

    /** Length of the loaded animation in ms; 0 while none is loaded. */
    public long getDuration() {
        return compositionDuration < 0 ? 0L : compositionDuration;
    }
}
