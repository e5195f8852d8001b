package yo.lib.mp.model.location;

/**
 * The app's locations: the selected one (by id, "#home" for the home location), the radius within
 * which a transient weather is used, and the repository of location infos.
 */
public class LocationManager {
    public final LocationWeather weather = new LocationWeather();
    private final LocationInfoRepository infoRepository = new LocationInfoRepository();
    private String selectedId;
    private long transientWeatherRadius;

    public LocationInfoRepository getInfoRepository() {
        return infoRepository;
    }

    public void selectLocation(String id, boolean isUserAction) {
        selectedId = id;
        onChange.dispatch(new rs.lib.mp.event.Event("change"));
    }

    public String getSelectedId() {
        return selectedId;
    }

    public void setTransientWeatherRadius(long meters) {
        transientWeatherRadius = meters;
    }

    public long getTransientWeatherRadius() {
        return transientWeatherRadius;
    }

    /** A coordinate in degrees with at most 4 decimals and no trailing zeros (-74.0 is "-74"); null for null. */
    public static String formatEarthCoordinateOrNull(Double value) {
        return value == null ? null : java.math.BigDecimal.valueOf(value).setScale(4, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** Dispatched when another location is selected. */
    public final rs.lib.mp.event.Signal<rs.lib.mp.event.Event> onChange = new rs.lib.mp.event.Signal<>();

    /** The info of the location; a new one while the app has none for the id. */
    public LocationInfo getInfo(String id) {
        LocationInfo info = LocationInfoCollection.get(id);
        return info != null ? info : new LocationInfo(id, null);
    }

    /** The home location's info; one without an id while the app has none. */
    public LocationInfo getHomeInfo() {
        LocationInfo info = LocationInfoCollection.get("#home");
        return info != null ? info : new LocationInfo(null, null);
    }
}
