package app.lib.host.config;

/** The user's display settings. */
public class Settings {
    private boolean darkMapDisabled;

    /** The user keeps the map light at night. */
    public boolean isDarkMapDisabled() {
        return darkMapDisabled;
    }

    /** Ads are shown: the licence isn't unlocked. */
    public boolean isAdsEnabled() {
        return SettingsHolder.instance.getLicenseManager().isAdsEnabled();
    }
}
