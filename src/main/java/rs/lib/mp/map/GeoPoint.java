package rs.lib.mp.map;

/** The stations map's name for a {@link LatLng}. */
public class GeoPoint extends LatLng {
    public GeoPoint(double latitude, double longitude) {
        super(latitude, longitude);
    }
}
