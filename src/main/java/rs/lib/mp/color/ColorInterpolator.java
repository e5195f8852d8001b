package rs.lib.mp.color;

import rs.lib.mp.interpolation.InterpolationPoint;
import rs.lib.mp.interpolation.Interpolator;

/** A colour ramp: each of the red, green and blue channels is interpolated on its own. */
public class ColorInterpolator extends Interpolator {
    public ColorInterpolator(InterpolationPoint[] points) {
        super(points);
    }

    public int getColor(float key) {
        int i = indexAt(key);
        if (i < 0) {
            return points[0].color;
        }
        if (i == points.length - 1) {
            return points[i].color;
        }
        return ColorUtil.mix(points[i].color, points[i + 1].color, ratio(i, key));
    }

    @Override
    public float get(float key) {
        return getColor(key);
    }
}
