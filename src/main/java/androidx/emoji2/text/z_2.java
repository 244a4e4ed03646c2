package androidx.emoji2.text;

import java.util.Objects;

public final class z_2 {
    /** Null-safe equality. */
    public static boolean z(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
