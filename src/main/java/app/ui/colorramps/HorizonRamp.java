/*
 * Two-stop color ramp shared as a single instance, blending from 0x1d314d at input 0 to 0x264167
 * at input 20.
 */
package app.ui.colorramps;

import rs.lib.mp.color.ColorInterpolator;
import rs.lib.mp.interpolation.InterpolationPoint;

public final class HorizonRamp extends ColorInterpolator {
    public static final HorizonRamp INSTANCE = new HorizonRamp();

    private HorizonRamp() {
        super(new InterpolationPoint[]{
                new InterpolationPoint(0f, 0x1d314d),
                new InterpolationPoint(20f, 0x264167),
        });
    }
}
