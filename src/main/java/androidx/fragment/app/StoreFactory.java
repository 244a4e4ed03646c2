/*
 * Carries only an int that tells one store factory from another; it has no behavior of its own.
 */
package androidx.fragment.app;

/**
 * Factory of a store, told apart by its kind.
 */
public final class StoreFactory {
    public final int kind;

    public StoreFactory(int kind) {
        this.kind = kind;
    }
}
