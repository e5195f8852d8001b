package app.lib;

import app.lib.host.config.HostFeatures;

/** The app library's shared state: the features the host turned on. */
public final class AppLib {
    private static final AppLib instance = new AppLib();
    public HostFeatures features;

    public static AppLib getInstance() {
        return instance;
    }
}
