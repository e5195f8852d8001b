package lib.android.util;

import rs.lib.mp.Logger;

/** Checks that log a broken expectation and let the caller go on to handle it. */
public final class Assertions {
    private Assertions() {
    }

    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            Logger.error("Assertions", message);
        }
    }

    public static void assertTrue(boolean value, String message) {
        if (!value) {
            Logger.error("Assertions", message);
        }
    }
}
