package yo.host.prefs.app;

/** The preferences of the app's rating prompt on this device. */
public final class RatePrefs {
    private RatePrefs() {
    }

    /** The rate row shows even after the user has rated. */
    public static boolean isRateAlwaysVisible() {
        return AppPrefs.prefs().getBoolean("rate_always_visible", false);
    }
}
