package androidx.fragment.app;

/**
 * Factory of a store, told apart by its kind.
 */
public final class u_2 {
    public final int kind;

    public u_2(int kind) {
        this.kind = kind;
    }
}
