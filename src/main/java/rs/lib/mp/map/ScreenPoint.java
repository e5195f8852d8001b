package rs.lib.mp.map;

/** A point on the map's view, in pixels from its top left corner. */
public class ScreenPoint {
    public final int x;
    public final int y;

    public ScreenPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
