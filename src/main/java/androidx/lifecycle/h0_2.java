package androidx.lifecycle;

/**
 * Base of an object that holds a store and releases it in {@link #a()}.
 */
public abstract class h0_2 {
    public abstract void a();
}
