package rs.lib.mp.display;

import rs.lib.mp.geom.Size;

/** Stand-in for a region of a GPU texture: keeps its size; holds no pixels. */
public class TextureRegion extends Size {
    public TextureRegion(float width, float height) {
        super(width, height);
    }
}
