// Stand-in for SpringForce of the support-dynamic-animation library (not served by any registry).
package android.support.animation;

/**
 * A damped spring pulling towards a final position: acceleration = -stiffness * (x - final) - damping * v, with a
 * damping of 2 * dampingRatio * sqrt(stiffness) for a unit mass.
 */
public final class SpringForce {
    public static final float STIFFNESS_HIGH = 10000f;
    public static final float STIFFNESS_MEDIUM = 1500f;
    public static final float STIFFNESS_LOW = 200f;
    public static final float STIFFNESS_VERY_LOW = 50f;
    public static final float DAMPING_RATIO_HIGH_BOUNCY = 0.2f;
    public static final float DAMPING_RATIO_MEDIUM_BOUNCY = 0.5f;
    public static final float DAMPING_RATIO_LOW_BOUNCY = 0.75f;
    public static final float DAMPING_RATIO_NO_BOUNCY = 1f;

    /** Integration step in seconds: small enough to stay stable up to STIFFNESS_HIGH. */
    private static final float STEP = 0.001f;

    float mStiffness = STIFFNESS_MEDIUM;
    float mDampingRatio = DAMPING_RATIO_MEDIUM_BOUNCY;
    float mFinalPosition;

    SpringForce(float finalPosition) {
        mFinalPosition = finalPosition;
    }

    public SpringForce setStiffness(float stiffness) {
        if (stiffness <= 0) {
            throw new IllegalArgumentException("Spring stiffness constant must be positive.");
        }
        mStiffness = stiffness;
        return this;
    }

    public SpringForce setDampingRatio(float dampingRatio) {
        if (dampingRatio < 0) {
            throw new IllegalArgumentException("Damping ratio must be non-negative");
        }
        mDampingRatio = dampingRatio;
        return this;
    }

    /** Advances value/velocity (in {@code state[0]}, {@code state[1]}) by deltaMs with semi-implicit Euler steps. */
    void integrate(float[] state, long deltaMs) {
        double x = state[0] - mFinalPosition;
        double v = state[1];
        double damping = 2 * mDampingRatio * Math.sqrt(mStiffness);
        int steps = (int) (deltaMs / (STEP * 1000));
        for (int i = 0; i < steps; i++) {
            v += (-mStiffness * x - damping * v) * STEP;
            x += v * STEP;
        }
        state[0] = (float) (x + mFinalPosition);
        state[1] = (float) v;
    }
}
