/*
 * Turns a boolean into the text "true" or "false".
 */
package lib.core.util;

/** Boolean text. */
public final class BooleanUtil {
    private BooleanUtil() {
    }

    public static String format(boolean value) {
        return value ? "true" : "false";
    }
}
