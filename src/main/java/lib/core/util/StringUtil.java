package lib.core.util;

/** String helpers. */
public final class StringUtil {
    private StringUtil() {
    }

    /** Equal texts, or both null. */
    public static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
