package rs.lib.mp.display;

/**
 * 2D affine matrices stored as {@code [a, b, tx, c, d, ty]}: a point maps to
 * {@code (a*x + b*y + tx, c*x + d*y + ty)}.
 */
public final class MatrixUtil {
    public static final MatrixUtil INSTANCE = new MatrixUtil();

    private MatrixUtil() {
    }

    public float[] create() {
        float[] m = new float[6];
        setIdentity(m);
        return m;
    }

    public void setIdentity(float[] m) {
        set(m, 1, 0, 0, 0, 1, 0);
    }

    /** Writes {@code first} followed by {@code second} (second applied after first) into out. */
    public void concat(float[] first, float[] second, float[] out) {
        float a = second[0] * first[0] + second[1] * first[3];
        float b = second[0] * first[1] + second[1] * first[4];
        float tx = second[0] * first[2] + second[1] * first[5] + second[2];
        float c = second[3] * first[0] + second[4] * first[3];
        float d = second[3] * first[1] + second[4] * first[4];
        float ty = second[3] * first[2] + second[4] * first[5] + second[5];
        set(out, a, b, tx, c, d, ty);
    }

    /** Writes the inverse of m into out; a singular matrix gives NaN entries. */
    public void invert(float[] m, float[] out) {
        float det = m[0] * m[4] - m[1] * m[3];
        float a = m[4] / det;
        float b = -m[1] / det;
        float c = -m[3] / det;
        float d = m[0] / det;
        float tx = -(a * m[2] + b * m[5]);
        float ty = -(c * m[2] + d * m[5]);
        set(out, a, b, tx, c, d, ty);
    }

    private static void set(float[] m, float a, float b, float tx, float c, float d, float ty) {
        m[0] = a;
        m[1] = b;
        m[2] = tx;
        m[3] = c;
        m[4] = d;
        m[5] = ty;
    }

    /** Maps p through m into out; p and out may be the same point. */
    public void transform(float[] m, Point p, Point out) {
        float x = m[0] * p.x + m[1] * p.y + m[2];
        float y = m[3] * p.x + m[4] * p.y + m[5];
        out.x = x;
        out.y = y;
    }
}
