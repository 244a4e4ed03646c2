/*
 * Fails fast, so a null is reported where it is passed rather than where it is first used.
 */
package util;

public final class Checks {
    /** Throws NullPointerException when obj is null. */
    public static void check(Object obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
    }
}
