/*
 * Fixed ten-slot store; whoever fills a slot must raise size to match.
 */
package collection;

/**
 * An array-backed store: the first {@code size} of {@code values} are in use.
 */
public final class CompactArray {
    public int size;
    public Object[] values = new Object[10];
}
