/*
 * Shared color ramp whose stops depend on LibOptions.useAlternativeColors. Both tables share the
 * stops from 2 upward: 0xac7b57 at 2, 0xfad9d9 at 4 and 0xffffff from 7 to 25.
 */
package app.ui.colorramps;

import rs.lib.mp.LibOptions;
import rs.lib.mp.color.ColorInterpolator;
import rs.lib.mp.interpolation.InterpolationPoint;

public final class WaterColorRamp extends ColorInterpolator {
    public static final WaterColorRamp INSTANCE = new WaterColorRamp();

    private WaterColorRamp() {
        // The flag is read once, when INSTANCE is built, so changing it later does not switch
        // tables. The alternative table holds 0x3c5f7d from -12 to 1, while the default starts at
        // 0x1d314d at -10 and passes 0x563d2b and 0x916748 first.
        super(LibOptions.useAlternativeColors ? 
                new InterpolationPoint[]{
                new InterpolationPoint(-12f, 0x3c5f7d),
                new InterpolationPoint(0f, 0x3c5f7d),
                new InterpolationPoint(1f, 0x3c5f7d),
                new InterpolationPoint(2f, 0xac7b57),
                new InterpolationPoint(4f, 0xfad9d9),
                new InterpolationPoint(7f,0xffffff),
                new InterpolationPoint(25f,0xffffff)
        }
                : 
                new InterpolationPoint[]{
                new InterpolationPoint(-10f, 0x1d314d),
                new InterpolationPoint(-5f, 0x563d2b),
                new InterpolationPoint(-3f, 0x916748),
                new InterpolationPoint(2f, 0xac7b57),
                new InterpolationPoint(4f, 0xfad9d9),
                new InterpolationPoint(7f,0xffffff),
                new InterpolationPoint(25f,0xffffff)
        });
    }
}
