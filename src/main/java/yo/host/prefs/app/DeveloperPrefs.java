package yo.host.prefs.app;

/** The developer's preferences on this device. */
public final class DeveloperPrefs {
    private DeveloperPrefs() {
    }

    /** The developer tools show in the menus. */
    public static boolean isDeveloperMode() {
        return AppPrefs.prefs().getBoolean("developer_mode", false);
    }
}
