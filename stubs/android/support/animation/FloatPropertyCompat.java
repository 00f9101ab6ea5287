// Stand-in for FloatPropertyCompat of the support-dynamic-animation library (not served by any registry).
package android.support.animation;

/** A named float property of an object, read and written by a {@link DynamicAnimation}. */
public abstract class FloatPropertyCompat<T> {
    final String mPropertyName;

    public FloatPropertyCompat(String name) {
        mPropertyName = name;
    }

    public abstract float getValue(T object);

    public abstract void setValue(T object, float value);
}
