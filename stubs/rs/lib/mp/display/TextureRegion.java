package rs.lib.mp.display;

/** Stand-in for a region of a GPU texture: keeps its size; holds no pixels. */
public class TextureRegion {
    private final float width;
    private final float height;

    public TextureRegion(float width, float height) {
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
