package rs.lib.mp.astro;

/** Where the sun stands: its elevation above the horizon in degrees (negative below it). */
public class SunPosition {
    public final double elevation;

    public SunPosition(double elevation) {
        this.elevation = elevation;
    }
}
