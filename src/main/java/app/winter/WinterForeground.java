/*
 * Builds the winter foreground as child parts: two snow-covered side grounds at parallax 200 and
 * 260, and four stones at matching distances.
 */
package app.winter;

import app.ui.landscape.LandscapePart;

import yo.lib.gl.stage.landscape.parts.AirCoveredPart;
import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

public class WinterForeground extends LandscapePart {
    /**
     * Indexed by stone number minus one; only stones 3, 4, 5 and 8 are used, so their widths are
     * 20, 20, 30 and 30.
     */
    private static final float[] stoneWidths = {10, 30, 20, 20, 30, 30, 30, 10, 30};

    public WinterForeground() {
        AirCoveredPart part = new AirCoveredPart("leftForeground_mc", 10, 400);
        part.setParallaxDistance(200);
        add(part);
        part.snowInWinter = true;

        part = new AirCoveredPart("rightForeground_mc", 10, 400);
        part.setParallaxDistance(260);
        part.snowInWinter = true;
        add(part);

        addStone(3, 200);
        addStone(4, 200);
        addStone(5, 260);
        addStone(8, 260);
    }

    private void addStone(int i, float parallaxDistance) {
        // i is 1-based, so stone 1 uses stoneWidths[0], and an i of 0 or above 9 throws.
        float width = stoneWidths[i - 1];
        String containerName = "stone" + i + "_mc";
        LandscapePart part = new StaticObjectPart(containerName, width);
        part.setParallaxDistance(parallaxDistance);
        add(part);
    }
}
