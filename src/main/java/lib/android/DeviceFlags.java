package lib.android;

/** Flags of the device's screen, set when a screen starts from its configuration. */
public final class DeviceFlags {
    /** A narrow screen (a phone's), where layouts are packed tighter. */
    public static boolean isCompactLayout;

    private DeviceFlags() {
    }
}
