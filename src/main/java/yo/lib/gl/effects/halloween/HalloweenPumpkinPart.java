package yo.lib.gl.effects.halloween;

import app.ui.landscape.LandscapePart;

/** The Halloween pumpkin: where it stands (vector units), at what distance and scale. */
public class HalloweenPumpkinPart extends LandscapePart {
    public final float distance;
    public float x;
    public float y;
    public float scaleRadiusPercent;
    public float identityScale;

    public HalloweenPumpkinPart(float distance) {
        this.distance = distance;
    }
}
