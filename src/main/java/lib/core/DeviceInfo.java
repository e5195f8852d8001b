package lib.core;

/** What the device allows: a restricted (low-RAM) device runs no background notifications. */
public final class DeviceInfo {
    public static boolean isRestricted;

    private DeviceInfo() {
    }
}
