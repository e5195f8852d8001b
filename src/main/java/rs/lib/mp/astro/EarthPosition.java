package rs.lib.mp.astro;

/** A place on the earth: latitude and longitude in degrees. */
public class EarthPosition {
    public final double latitude;
    public final double longitude;

    public EarthPosition(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
