// Stand-in for SpringAnimation of the support-dynamic-animation library (not served by any registry).
package android.support.animation;

/** Animates a property towards a final position under a {@link SpringForce}. */
public final class SpringAnimation extends DynamicAnimation<SpringAnimation> {
    private final SpringForce mSpring;
    private final float[] mState = new float[2];

    public <K> SpringAnimation(K object, FloatPropertyCompat<K> property, float finalPosition) {
        super(object, property);
        mSpring = new SpringForce(finalPosition);
    }

    public SpringForce getSpring() {
        return mSpring;
    }

    @Override
    boolean advance(long deltaMs) {
        mState[0] = mValue;
        mState[1] = mVelocity;
        mSpring.integrate(mState, deltaMs);
        mValue = mState[0];
        mVelocity = mState[1];
        // Settled once both the distance and the speed (per second, scaled like the value) are below what shows.
        if (Math.abs(mValue - mSpring.mFinalPosition) < mMinVisibleChange
                && Math.abs(mVelocity) < mMinVisibleChange * 62.5f) {
            mValue = mSpring.mFinalPosition;
            mVelocity = 0;
            return true;
        }
        return false;
    }
}
