package lib.android.util;

/** String helpers. */
public final class StringUtil {
    private StringUtil() {
    }

    /** The parts one after another; a null part reads "null". */
    public static String join(String... parts) {
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            out.append(part);
        }
        return out.toString();
    }
}
