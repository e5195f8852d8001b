package rs.lib.mp.interpolation;

/** A key and the value that a ramp gives at it (a number, or an 0xRRGGBB colour). */
public class InterpolationPoint {
    public final float key;
    public final float value;
    public final int color;

    public InterpolationPoint(float key, float value) {
        this.key = key;
        this.value = value;
        this.color = (int) value;
    }

    public InterpolationPoint(float key, int color) {
        this.key = key;
        this.value = color;
        this.color = color;
    }
}
