package rs.lib.mp.display;

/** A point in a display object's coordinate space. */
public class Point {
    public float x;
    public float y;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
