package rs.lib.mp.projection;

/**
 * A perspective camera for a landscape: its vertical field of view in degrees, the screen y of
 * its origin and the screen height that the field of view spans.
 */
public class PerspectiveProjector {
    private float fovAngle;
    private float originY;
    private float screenHeight;

    public float getFovAngle() {
        return fovAngle;
    }

    public void setFovAngle(float fovAngle) {
        this.fovAngle = fovAngle;
    }

    public float getOriginY() {
        return originY;
    }

    public void setOriginY(float originY) {
        this.originY = originY;
    }

    public float getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(float screenHeight) {
        this.screenHeight = screenHeight;
    }

    /** Screen pixels per world unit at distance z: the focal length (from the field of view) over z. */
    public float getScale(float z) {
        return screenHeight / 2 / (float) Math.tan(Math.toRadians(fovAngle / 2)) / z;
    }
}
