package rs.lib.mp;

/** Layout choices of the TV and tablet HUD that a build fixes. */
public final class BuildFlags {
    public static boolean shiftHudUp = false;
    public static boolean showMoreButton = true;

    private BuildFlags() {
    }

    /** A build with the app's own landscapes only: no photo landscapes, no random landscape. */
    public static boolean limitedMode = false;
}
