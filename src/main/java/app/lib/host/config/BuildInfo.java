package app.lib.host.config;

/** Build facts the host sets at start. */
public final class BuildInfo {
    public static boolean release;

    private BuildInfo() {
    }

    /** A build for tests. */
    public static boolean test;
}
