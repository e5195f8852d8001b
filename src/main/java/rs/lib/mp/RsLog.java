package rs.lib.mp;

/** The library's tagged log, written to Android's log. */
public final class RsLog {
    private RsLog() {
    }

    public static void info(String tag, String message) {
        Logger.info(tag, message);
    }
}
