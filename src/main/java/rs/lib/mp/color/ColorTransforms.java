package rs.lib.mp.color;

/**
 * Colour transforms: 4x5 colour matrices, row-major, one row per output channel (r, g, b, a),
 * each row giving the multipliers of the input r, g, b, a and an offset.
 */
public final class ColorTransforms {
    private ColorTransforms() {
    }

    /** A new identity transform, which leaves colours unchanged. */
    public static float[] create() {
        float[] m = new float[20];
        m[0] = 1;
        m[6] = 1;
        m[12] = 1;
        m[18] = 1;
        return m;
    }
}
