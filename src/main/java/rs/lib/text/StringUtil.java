/*
 * Holds a string equality check that accepts null.
 */
package rs.lib.text;

import java.util.Objects;

/** String helpers. */
public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEqual(String a, String b) {
        // Two nulls are equal, and null never equals a string.
        return Objects.equals(a, b);
    }
}
