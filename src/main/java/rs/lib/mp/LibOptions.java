package rs.lib.mp;

/** Library-wide switches, read once where they are used. */
public final class LibOptions {
    public static boolean useAlternativeColors = false;

    private LibOptions() {
    }
}
