// Stand-in for androidx.dynamicanimation.animation.FlingAnimation (dynamicanimation, not served here): only the
// members this project calls. As in the library, the velocity decays exponentially with the friction
// (v(t) = v0 * e^(-4.2 * friction * t)); the fling ends when it reaches the min or max value (clamped there) or when
// the velocity drops below what makes a visible change.
package androidx.dynamicanimation.animation;

public final class FlingAnimation extends DynamicAnimation<FlingAnimation> {
    private static final float UNIT_FRICTION = -4.2f;
    private static final float VELOCITY_THRESHOLD_MULTIPLIER = 1000f / 16f;

    private float mFriction = UNIT_FRICTION;

    public <K> FlingAnimation(K object, FloatPropertyCompat<K> property) {
        super(object, property);
    }

    public FlingAnimation setFriction(float friction) {
        if (friction <= 0) {
            throw new IllegalArgumentException("Friction must be positive");
        }
        mFriction = friction * UNIT_FRICTION;
        return this;
    }

    @Override
    boolean updateValueAndVelocity(long deltaT) {
        float velocity = mVelocity;
        float value = mValue;
        mVelocity = (float) (velocity * Math.exp((deltaT / 1000f) * mFriction));
        mValue = (float) (value - velocity / mFriction + velocity / mFriction * Math.exp(mFriction * deltaT / 1000f));
        if (Math.abs(mVelocity) < getValueThreshold() * VELOCITY_THRESHOLD_MULTIPLIER) {
            mVelocity = 0f;
        }
        if (mValue < mMinValue) {
            mValue = mMinValue;
            return true;
        }
        if (mValue > mMaxValue) {
            mValue = mMaxValue;
            return true;
        }
        return mValue >= mMaxValue || mValue <= mMinValue || mVelocity == 0f;
    }
}
