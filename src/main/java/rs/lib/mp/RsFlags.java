package rs.lib.mp;

/** Runtime flags of the build and of the developer tools; the host sets them at start. */
public final class RsFlags {
    public static boolean isDebug;
    public static boolean isBeta;
    public static boolean isDeveloper;
    public static boolean isTrace;
    public static boolean isVerbose;
    public static boolean isInternalBuild;
    public static boolean isStoreShotsMode;
    public static boolean isVideoCaptureMode;

    private RsFlags() {
    }
}
