package rs.lib.mp;

/** Which optional sections the location properties screen shows, and how the location search closes. */
public final class AppFlags {
    public static boolean showAdvanced = false;
    public static boolean showSeasons = true;

    private AppFlags() {
    }

    /** The location search closes on a touch outside it in landscape, or on any touch. */
    public static boolean closeOnTouchInLandscape = false;
    public static boolean closeOnAnyTouch = false;
}
