package app.lib.host.config;

/** The user's display settings. */
public class Settings {
    private boolean darkMapDisabled;

    /** The user keeps the map light at night. */
    public boolean isDarkMapDisabled() {
        return darkMapDisabled;
    }
}
