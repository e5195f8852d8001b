/*
 * Shared color ramp that runs from 0x172e60 at -10 through 0xfad9d9 at 5 to 0xffffff at 8, staying
 * 0xffffff up to 25.
 */
package app.ui.colorramps;

import rs.lib.mp.color.ColorInterpolator;
import rs.lib.mp.interpolation.InterpolationPoint;

public final class NightSkyRamp extends ColorInterpolator {
    public static final NightSkyRamp INSTANCE = new NightSkyRamp();

    private NightSkyRamp() {
        super(new InterpolationPoint[]{
                new InterpolationPoint(-10f, 0x172e60),
                new InterpolationPoint(5f, 0xfad9d9),
                new InterpolationPoint(8f,0xffffff),
                new InterpolationPoint(25f,0xffffff)
        });
    }
}
