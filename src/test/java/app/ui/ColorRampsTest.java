/*
 * Checks the fixed ramps, which map a value to an alpha or to packed RGB. At a point the ramp
 * returns that point exactly, between two points it blends linearly, and past either end it holds
 * the end value. The colour ramps blend each channel separately.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import app.ui.colorramps.GlowAlphaRamp;
import app.ui.colorramps.HorizonRamp;
import app.ui.colorramps.NightSkyRamp;
import app.ui.colorramps.WaterColorRamp;
import org.junit.Test;

public class ColorRampsTest {
    @Test
    public void rampsGiveTheirPointsAndBlendBetweenThem() {
        // at a point, between two points, and beyond both ends
        assertEquals(0.18f, GlowAlphaRamp.INSTANCE.get(-12f), 1e-6);
        // -0.5 falls between two points, so the alpha is a blend.
        assertEquals(0.441f, GlowAlphaRamp.INSTANCE.get(-0.5f), 1e-6);
        assertEquals(1f, GlowAlphaRamp.INSTANCE.get(40f), 1e-6);
        assertEquals(0.18f, GlowAlphaRamp.INSTANCE.get(-40f), 1e-6);
        // colours blend channel by channel
        assertEquals(0x1d314d, HorizonRamp.INSTANCE.getColor(0f));
        assertEquals(0x22395a, HorizonRamp.INSTANCE.getColor(10f));
        assertEquals(0x264167, HorizonRamp.INSTANCE.getColor(25f));
        assertEquals(0xffffff, NightSkyRamp.INSTANCE.getColor(15f));
        assertEquals(0x172e60, NightSkyRamp.INSTANCE.getColor(-20f));
        assertEquals(0xac7b57, WaterColorRamp.INSTANCE.getColor(2f));
        assertEquals(0x563d2b, WaterColorRamp.INSTANCE.getColor(-5f));
    }
}
