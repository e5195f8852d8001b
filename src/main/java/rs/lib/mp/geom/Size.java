/*
 * Holds a width and a height, set once by the constructor and read back through the two getters.
 */
package rs.lib.mp.geom;

/** A width and a height. */
public class Size {
    private final float width;
    private final float height;

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
