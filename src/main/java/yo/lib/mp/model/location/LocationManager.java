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
}
