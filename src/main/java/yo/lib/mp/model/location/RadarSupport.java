package yo.lib.mp.model.location;

/** Where the radar can show a location: at its place, so only where the app knows the location's info. */
public final class RadarSupport {
    private RadarSupport() {
    }

    public static boolean isSupported(String locationId) {
        return locationId != null && LocationInfoCollection.get(locationId) != null;
    }
}
