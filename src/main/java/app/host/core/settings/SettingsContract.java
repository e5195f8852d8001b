package app.host.core.settings;

/** The app's settings as the screens read them. */
public interface SettingsContract {
    /** Whether the full version is unlocked. */
    boolean isFullVersion();
}
