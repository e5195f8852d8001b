package rs.lib.mp.interpolation;

/**
 * A ramp over points sorted by key: the value at a point's key is that point's value, between two
 * points it is interpolated linearly, and beyond the ends it stays at the end value.
 */
public class Interpolator {
    protected final InterpolationPoint[] points;

    public Interpolator(InterpolationPoint[] points) {
        if (points.length == 0) {
            throw new IllegalArgumentException("no points");
        }
        this.points = points;
    }

    public InterpolationPoint[] getPoints() {
        return points;
    }

    /** The index of the last point whose key is at most {@code key}, or -1 before the first. */
    protected final int indexAt(float key) {
        int index = -1;
        for (int i = 0; i < points.length; i++) {
            if (points[i].key <= key) {
                index = i;
            } else {
                break;
            }
        }
        return index;
    }

    /** The share of the way from point i to point i + 1 at {@code key}. */
    protected final float ratio(int i, float key) {
        InterpolationPoint a = points[i];
        InterpolationPoint b = points[i + 1];
        return (key - a.key) / (b.key - a.key);
    }

    public float get(float key) {
        int i = indexAt(key);
        if (i < 0) {
            return points[0].value;
        }
        if (i == points.length - 1) {
            return points[i].value;
        }
        InterpolationPoint a = points[i];
        InterpolationPoint b = points[i + 1];
        return a.value + (b.value - a.value) * ratio(i, key);
    }
}
