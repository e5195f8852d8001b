package yo.lib.mp.model.location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

    /** The id that stands for the home location. */
    public static final String HOME_ID = "#home";
    private final List<String> ids = new ArrayList<>();
    private final Map<String, String> providerIds = new HashMap<>();
    private String homeId;

    public String getHomeId() {
        return homeId;
    }

    /** Makes a location the home, first of the saved locations. */
    public void setHomeId(String id) {
        homeId = id;
        ids.remove(id);
        ids.add(0, id);
    }

    /** The user's locations, home first; callers may reorder them. */
    public List<String> getIds() {
        return ids;
    }

    /** The location id that an id stands for: the home's for "#home", else the id itself. */
    public String resolveId(String id) {
        return HOME_ID.equals(id) ? homeId : id;
    }

    /** The provider of a kind of weather for a location: the user's choice, else the server's. */
    public String getProviderId(String locationId, String requestId) {
        String id = resolveId(locationId);
        String chosen = providerIds.get(id + "/" + requestId);
        if (chosen != null) {
            return chosen;
        }
        LocationInfo info = id == null ? null : LocationInfoCollection.get(id);
        return info == null ? null : info.getProviderIds().get(requestId);
    }

    public void setProviderId(String locationId, String requestId, String providerId) {
        providerIds.put(resolveId(locationId) + "/" + requestId, providerId);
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
        LocationInfo info = LocationInfoCollection.get(resolveId(HOME_ID));
        return info != null ? info : new LocationInfo(null, null);
    }

    private final Location selectedLocation = new Location(null, "selected");

    /** The selected location, resolved to its location id. */
    public Location getSelectedLocation() {
        selectedLocation.setResolvedId(resolveId(selectedId));
        return selectedLocation;
    }

    /** The location on show: the selected one. */
    public Location getCurrent() {
        return getSelectedLocation();
    }
}
