package app.lib.host.config;

/** The features the host offers, fixed once the model has loaded. */
public final class HostFeatures {
    public static HostFeatures create() {
        return new HostFeatures();
    }
}
