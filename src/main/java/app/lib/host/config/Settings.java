package app.lib.host.config;

/** The user's display settings. */
public class Settings {
    private boolean darkMapDisabled;

    /** The user keeps the map light at night. */
    public boolean isDarkMapDisabled() {
        return darkMapDisabled;
    }

    private boolean editingEnabled = true;

    /** The user may edit landscapes. */
    public boolean isEditingEnabled() {
        return editingEnabled;
    }
}
