package unnamed;

/**
 * Null-safe equality and hash for the value classes.
 */
public final class SafeUtils {
    private SafeUtils() {
    }

    public static boolean equal(Object first, Object second) {
        // Two nulls are equal. A null and a non-null value never are.
        return first == null ? second == null : first.equals(second);
    }

    public static int hash(Object value) {
        // A null value hashes to 0, so equal values still give equal hashes.
        return value == null ? 0 : value.hashCode();
    }
}
