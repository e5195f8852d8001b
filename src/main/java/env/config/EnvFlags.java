package env.config;

/** Switches of the environment the app runs in. */
public final class EnvFlags {
    /** Ads are off (as for store screenshots). */
    public static boolean adsDisabled;

    private EnvFlags() {
    }
}
