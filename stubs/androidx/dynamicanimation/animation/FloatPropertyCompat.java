// Stand-in for androidx.dynamicanimation.animation.FloatPropertyCompat (dynamicanimation, not served here): a named
// float property of an object that an animation reads and writes.
package androidx.dynamicanimation.animation;

public abstract class FloatPropertyCompat<T> {
    final String mPropertyName;

    public FloatPropertyCompat(String name) {
        mPropertyName = name;
    }

    public abstract float getValue(T object);

    public abstract void setValue(T object, float value);
}
