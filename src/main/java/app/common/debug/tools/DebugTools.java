package app.common.debug.tools;

/** Turns the developer tools on or off; the host sets it at start. */
public final class DebugTools {
    public static boolean enabled;

    private DebugTools() {
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }
}
