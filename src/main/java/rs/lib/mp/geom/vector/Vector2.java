package rs.lib.mp.geom.vector;

/** An immutable 2D vector; operations return new vectors. */
public class Vector2 {
    private final float x;
    private final float y;

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Vector2 add(Vector2 v) {
        return new Vector2(x + v.x, y + v.y);
    }

    /** This vector turned by {@code degrees}, from the x axis towards the y axis. */
    public Vector2 rotate(float degrees) {
        double r = Math.toRadians(degrees);
        float cos = (float) Math.cos(r);
        float sin = (float) Math.sin(r);
        return new Vector2(x * cos - y * sin, x * sin + y * cos);
    }
}
