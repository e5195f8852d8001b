package rs.lib.mp;

/** Which optional sections the location properties screen shows. */
public final class AppFlags {
    public static boolean showAdvanced = false;
    public static boolean showSeasons = true;

    private AppFlags() {
    }
}
