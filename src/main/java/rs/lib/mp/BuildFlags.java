package rs.lib.mp;

/** Layout choices of the TV and tablet HUD that a build fixes. */
public final class BuildFlags {
    public static boolean shiftHudUp = false;
    public static boolean showMoreButton = true;

    private BuildFlags() {
    }
}
