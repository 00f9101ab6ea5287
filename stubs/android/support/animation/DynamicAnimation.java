// Stand-in for DynamicAnimation of the support-dynamic-animation library (not served by any registry).
package android.support.animation;

import android.view.Choreographer;
import android.view.View;

import java.util.ArrayList;

/**
 * Drives a property of a target object frame by frame on the Choreographer until the subclass says the motion has
 * settled, then tells the end listeners.
 */
public abstract class DynamicAnimation<T extends DynamicAnimation<T>> {

    /** A property of a View. */
    public abstract static class ViewProperty extends FloatPropertyCompat<View> {
        private ViewProperty(String name) {
            super(name);
        }
    }

    public static final ViewProperty TRANSLATION_X = new ViewProperty("translationX") {
        @Override public void setValue(View view, float value) { view.setTranslationX(value); }
        @Override public float getValue(View view) { return view.getTranslationX(); }
    };
    public static final ViewProperty TRANSLATION_Y = new ViewProperty("translationY") {
        @Override public void setValue(View view, float value) { view.setTranslationY(value); }
        @Override public float getValue(View view) { return view.getTranslationY(); }
    };
    public static final ViewProperty SCALE_X = new ViewProperty("scaleX") {
        @Override public void setValue(View view, float value) { view.setScaleX(value); }
        @Override public float getValue(View view) { return view.getScaleX(); }
    };
    public static final ViewProperty SCALE_Y = new ViewProperty("scaleY") {
        @Override public void setValue(View view, float value) { view.setScaleY(value); }
        @Override public float getValue(View view) { return view.getScaleY(); }
    };
    public static final ViewProperty ROTATION = new ViewProperty("rotation") {
        @Override public void setValue(View view, float value) { view.setRotation(value); }
        @Override public float getValue(View view) { return view.getRotation(); }
    };
    public static final ViewProperty ALPHA = new ViewProperty("alpha") {
        @Override public void setValue(View view, float value) { view.setAlpha(value); }
        @Override public float getValue(View view) { return view.getAlpha(); }
    };

    /** Called once when the animation stops, by settling or by being cancelled. */
    public interface OnAnimationEndListener {
        void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity);
    }

    /** The largest frame step integrated at once, so that a stalled frame does not throw the value far off. */
    private static final long MAX_FRAME_MS = 64;

    final Object mTarget;
    final FloatPropertyCompat mProperty;
    float mValue;
    float mVelocity;
    float mMinVisibleChange;
    private boolean mRunning;
    private long mLastFrameNanos;
    private final ArrayList<OnAnimationEndListener> mEndListeners = new ArrayList<>();

    private final Choreographer.FrameCallback mFrameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            if (!mRunning) {
                return;
            }
            long deltaMs = mLastFrameNanos == 0 ? 16 : (frameTimeNanos - mLastFrameNanos) / 1000000L;
            mLastFrameNanos = frameTimeNanos;
            boolean settled = advance(Math.max(1, Math.min(deltaMs, MAX_FRAME_MS)));
            mProperty.setValue(mTarget, mValue);
            if (settled) {
                finish(false);
            } else {
                Choreographer.getInstance().postFrameCallback(this);
            }
        }
    };

    @SuppressWarnings("unchecked")
    <K> DynamicAnimation(K object, FloatPropertyCompat<K> property) {
        mTarget = object;
        mProperty = property;
        // Views move by whole pixels, but scale and alpha need a finer step to look smooth.
        if (property == SCALE_X || property == SCALE_Y || property == ALPHA) {
            mMinVisibleChange = 1f / 500f;
        } else if (property == ROTATION) {
            mMinVisibleChange = 0.1f;
        } else {
            mMinVisibleChange = 1f;
        }
    }

    /** Starts from the property's present value with no velocity; does nothing if already running. */
    public void start() {
        if (mRunning) {
            return;
        }
        mValue = mProperty.getValue(mTarget);
        mRunning = true;
        mLastFrameNanos = 0;
        Choreographer.getInstance().postFrameCallback(mFrameCallback);
    }

    @SuppressWarnings("unchecked")
    public T addEndListener(OnAnimationEndListener listener) {
        if (!mEndListeners.contains(listener)) {
            mEndListeners.add(listener);
        }
        return (T) this;
    }

    /** The smallest change of the value that shows on screen; the motion settles within it. */
    @SuppressWarnings("unchecked")
    public T setMinimumVisibleChange(float minimumVisibleChange) {
        if (minimumVisibleChange <= 0) {
            throw new IllegalArgumentException("Minimum visible change must be positive.");
        }
        mMinVisibleChange = minimumVisibleChange;
        return (T) this;
    }

    private void finish(boolean canceled) {
        mRunning = false;
        Choreographer.getInstance().removeFrameCallback(mFrameCallback);
        mLastFrameNanos = 0;
        for (OnAnimationEndListener listener : new ArrayList<>(mEndListeners)) {
            listener.onAnimationEnd(this, canceled, mValue, mVelocity);
        }
    }

    /** Moves mValue and mVelocity on by the given milliseconds; returns true once the motion has settled. */
    abstract boolean advance(long deltaMs);
}
