package rs.lib;

/** The size in pixels of the landscape's surface, which the surface sets as it is sized. */
public final class Landscape {
    public static float width;
    public static float height;

    private Landscape() {
    }
}
