/*
 * Maps an input value to an alpha by interpolating between six points, rising from 0.18 at -12
 * through 0.54 at 2 to 1 at 10, through one shared instance.
 */
package app.ui.colorramps;

import rs.lib.mp.interpolation.InterpolationPoint;
import rs.lib.mp.interpolation.Interpolator;

public final class GlowAlphaRamp extends Interpolator {
    public static final GlowAlphaRamp INSTANCE = new GlowAlphaRamp();

    private GlowAlphaRamp() {
        super(new InterpolationPoint[]{
                new InterpolationPoint(-12f, 0.18f),
                new InterpolationPoint(-5f, 0.20400001f),
                new InterpolationPoint(-3f, 0.342f),
                new InterpolationPoint(2f, 0.54f),
                new InterpolationPoint(5f, 0.9f),
                new InterpolationPoint(10f, 1f)
        });
    }
}
