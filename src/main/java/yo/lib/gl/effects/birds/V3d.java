package yo.lib.gl.effects.birds;

/** A point in three dimensions. */
public class V3d {
    public float x;
    public float y;
    public float z;

    public float getZ() {
        return z;
    }
}
