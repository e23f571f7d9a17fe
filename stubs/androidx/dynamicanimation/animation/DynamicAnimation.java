// Stand-in for androidx.dynamicanimation.animation.DynamicAnimation (dynamicanimation, not served here): only the
// members this project calls. Like the library, it steps the animation once a frame (android.view.Choreographer on
// the thread that starts it), writes the value to the view property, then calls the update listeners, and calls the
// end listeners when it stops (canceled or not); null listener entries are skipped, as there. A start velocity set
// while running takes effect on the next frame.
package androidx.dynamicanimation.animation;

import android.view.Choreographer;
import android.view.View;

import java.util.ArrayList;

public abstract class DynamicAnimation<T extends DynamicAnimation<T>> {

    /** View properties this project animates. */
    public static final ViewProperty TRANSLATION_X = new ViewProperty("translationX") {
        @Override
        public float getValue(View view) {
            return view.getTranslationX();
        }

        @Override
        public void setValue(View view, float value) {
            view.setTranslationX(value);
        }
    };
    public static final ViewProperty TRANSLATION_Y = new ViewProperty("translationY") {
        @Override
        public float getValue(View view) {
            return view.getTranslationY();
        }

        @Override
        public void setValue(View view, float value) {
            view.setTranslationY(value);
        }
    };
    public static final ViewProperty ROTATION = new ViewProperty("rotation") {
        @Override
        public float getValue(View view) {
            return view.getRotation();
        }

        @Override
        public void setValue(View view, float value) {
            view.setRotation(value);
        }
    };

    /** Smallest value change that shows, as the library's: 1 px, 0.1 degree for rotations. */
    static final float MIN_VISIBLE_CHANGE_PIXELS = 1f;
    static final float MIN_VISIBLE_CHANGE_ROTATION_DEGREES = 1f / 10f;

    float mVelocity = 0;
    float mValue = Float.MAX_VALUE;
    boolean mStartValueIsSet = false;
    final Object mTarget;
    final FloatPropertyCompat mProperty;
    boolean mRunning = false;
    float mMaxValue = Float.MAX_VALUE;
    float mMinValue = -Float.MAX_VALUE;
    private long mLastFrameTime = 0;
    private final float mMinVisibleChange;
    private final ArrayList<OnAnimationEndListener> mEndListeners = new ArrayList<>();
    private final ArrayList<OnAnimationUpdateListener> mUpdateListeners = new ArrayList<>();

    private final Choreographer.FrameCallback mFrameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            if (mRunning && !doAnimationFrame(frameTimeNanos / 1000000L)) {
                Choreographer.getInstance().postFrameCallback(this);
            }
        }
    };

    <K> DynamicAnimation(K object, FloatPropertyCompat<K> property) {
        mTarget = object;
        mProperty = property;
        mMinVisibleChange = property == ROTATION ? MIN_VISIBLE_CHANGE_ROTATION_DEGREES : MIN_VISIBLE_CHANGE_PIXELS;
    }

    public T setStartValue(float startValue) {
        mValue = startValue;
        mStartValueIsSet = true;
        return (T) this;
    }

    public T setStartVelocity(float startVelocity) {
        mVelocity = startVelocity;
        return (T) this;
    }

    public T setMaxValue(float max) {
        mMaxValue = max;
        return (T) this;
    }

    public T setMinValue(float min) {
        mMinValue = min;
        return (T) this;
    }

    public T addEndListener(OnAnimationEndListener listener) {
        if (!mEndListeners.contains(listener)) {
            mEndListeners.add(listener);
        }
        return (T) this;
    }

    public void removeEndListener(OnAnimationEndListener listener) {
        mEndListeners.remove(listener);
    }

    public T addUpdateListener(OnAnimationUpdateListener listener) {
        if (isRunning()) {
            throw new UnsupportedOperationException("Error: Update listeners must be added before the animation.");
        }
        if (!mUpdateListeners.contains(listener)) {
            mUpdateListeners.add(listener);
        }
        return (T) this;
    }

    public void removeUpdateListener(OnAnimationUpdateListener listener) {
        mUpdateListeners.remove(listener);
    }

    /** Starts the animation from the start value (or the property's value); a running one goes on. */
    public void start() {
        // There is no thread check: the library throws AndroidRuntimeException when start() or
        // cancel() runs off the main thread. This stub runs on any thread whose Choreographer
        // exists, meaning any thread with a looper.
        if (!mRunning) {
            mRunning = true;
            if (!mStartValueIsSet) {
                mValue = mProperty.getValue(mTarget);
            }
            if (mValue > mMaxValue || mValue < mMinValue) {
                mRunning = false;
                throw new IllegalArgumentException("Starting value need to be in between min value and max value");
            }
            mLastFrameTime = 0;
            Choreographer.getInstance().postFrameCallback(mFrameCallback);
        }
    }

    /** Stops a running animation where it is; the end listeners hear canceled = true. */
    public void cancel() {
        if (mRunning) {
            endAnimationInternal(true);
        }
    }

    public boolean isRunning() {
        return mRunning;
    }

    float getValueThreshold() {
        return mMinVisibleChange * 0.75f;
    }

    /** One frame; true when the animation has finished. */
    private boolean doAnimationFrame(long frameTime) {
        if (mLastFrameTime == 0) {
            mLastFrameTime = frameTime;
            setPropertyValue(mValue);
            return false;
        }
        long deltaT = frameTime - mLastFrameTime;
        mLastFrameTime = frameTime;
        boolean finished = updateValueAndVelocity(deltaT);
        mValue = Math.min(mValue, mMaxValue);
        mValue = Math.max(mValue, mMinValue);
        setPropertyValue(mValue);
        if (finished) {
            endAnimationInternal(false);
        }
        return finished;
    }

    abstract boolean updateValueAndVelocity(long deltaT);

    private void endAnimationInternal(boolean canceled) {
        mRunning = false;
        Choreographer.getInstance().removeFrameCallback(mFrameCallback);
        mLastFrameTime = 0;
        mStartValueIsSet = false;
        // Listeners are called from a copy, so one removed by another listener during this pass is
        // still called, and one added is not called until the next pass. The library nulls removed
        // entries in place and walks the live list, so it skips the removed listener and reaches
        // the added one. The same holds for update-listener removal below.
        for (OnAnimationEndListener listener : new ArrayList<>(mEndListeners)) {
            if (listener != null) listener.onAnimationEnd(this, canceled, mValue, mVelocity);
        }
    }

    private void setPropertyValue(float value) {
        mProperty.setValue(mTarget, value);
        for (OnAnimationUpdateListener listener : new ArrayList<>(mUpdateListeners)) {
            if (listener != null) listener.onAnimationUpdate(this, mValue, mVelocity);
        }
    }

    public interface OnAnimationEndListener {
        void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity);
    }

    public interface OnAnimationUpdateListener {
        void onAnimationUpdate(DynamicAnimation animation, float value, float velocity);
    }

    /** A float property of a View. */
    public abstract static class ViewProperty extends FloatPropertyCompat<View> {
        private ViewProperty(String name) {
            super(name);
        }
    }
}
