package yo.lib.mp.model.location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.lib.host.config.SettingsHolder;
import rs.lib.mp.astro.EarthPosition;
import yo.lib.model.repository.Options;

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

    /** The selected id; null while the home is selected and the app has none. */
    public String getSelectedId() {
        return resolveId(selectedId) == null ? null : selectedId;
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

    /** Makes a location the home, first of the saved locations; a new home while "#home" is selected changes the selected location. */
    public void setHomeId(String id) {
        boolean selectedChanges = HOME_ID.equals(selectedId) && !id.equals(homeId);
        homeId = id;
        ids.remove(id);
        ids.add(0, id);
        if (selectedChanges) {
            onChange.dispatch(new rs.lib.mp.event.Event("change"));
        }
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

    /** Dispatched when another location is selected, or the selected one gets another station. */
    public final rs.lib.mp.event.Signal<rs.lib.mp.event.Event> onChange = new rs.lib.mp.event.Signal<>();

    /** Makes a station the one of a loaded location's current weather, and keeps it. */
    public void setStationInfo(String locationId, StationInfo station) {
        String id = resolveId(locationId);
        LocationInfoCollection.get(id).setStationInfo(station);
        apply();
        if (id.equals(resolveId(selectedId))) {
            onChange.dispatch(new rs.lib.mp.event.Event("change"));
        }
    }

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

    private IpLocation lastIpLocation;
    private final GeoLocationMonitor geoLocationMonitor = new GeoLocationMonitor();

    private boolean geoLocationFollowed;
    private GeoLocationTask geoLocationTask;
    private final rs.lib.mp.event.EventListener<rs.lib.mp.event.Event> onGeoLocationChange = e -> followGeoLocation();

    /**
     * Whether the home follows the device's position: kept in the home's entry. While it does, the
     * monitor is held and the place that the location server finds nearest to each fix becomes the home.
     */
    public void setGeoLocationEnabled(boolean value) {
        SettingsHolder.locationInfo.setGeoLocationEnabled(value);
        if (value == geoLocationFollowed) {
            return;
        }
        geoLocationFollowed = value;
        if (value) {
            geoLocationMonitor.onChange.add(onGeoLocationChange);
            geoLocationMonitor.retain();
            followGeoLocation();
        } else {
            geoLocationMonitor.onChange.remove(onGeoLocationChange);
            geoLocationMonitor.release();
        }
    }

    private void followGeoLocation() {
        if (geoLocationMonitor.getLocation() == null) {
            return;
        }
        if (geoLocationTask != null) {
            geoLocationTask.cancel();
        }
        GeoLocationTask task = new GeoLocationTask(geoLocationMonitor);
        geoLocationTask = task;
        task.onFinishSignal.add(event -> {
            if (task.isSuccess() && SettingsHolder.locationInfo.isGeoLocationEnabled() && !task.getLocationInfo().getId().equals(homeId)) {
                setHomeId(task.getLocationInfo().getId());
                apply();
            }
        });
        task.start();
    }

    public IpLocation getLastIpLocation() {
        return lastIpLocation;
    }

    public GeoLocationMonitor getGeoLocationMonitor() {
        return geoLocationMonitor;
    }

    /** Starts finding the location by the network address; a location found is kept as the last IP location. */
    public IpLocationDetectTask detectIpLocation() {
        IpLocationDetectTask task = new IpLocationDetectTask();
        task.onFinishSignal.add(event -> {
            if (task.isSuccess()) {
                lastIpLocation = new IpLocation(task.getLocationInfo().getId());
            }
        });
        task.start();
        return task;
    }

    /** Makes a found location the home and selects the home. */
    public void selectLocation(LocationInfo info) {
        LocationInfoCollection.put(info);
        setHomeId(info.getId());
        selectLocation(HOME_ID, true);
    }

    /**
     * Keeps in the options, for the next start: the home, whether it follows the device, the
     * saved locations in their order with their infos and the providers that the user chose.
     */
    public void apply() {
        JSONObject json = Options.getWrite().getJson();
        try {
            json.put("home_id", homeId);
            json.put("geo_location", SettingsHolder.locationInfo.isGeoLocationEnabled());
            JSONArray locations = new JSONArray();
            for (String id : ids) {
                LocationInfo info = LocationInfoCollection.get(id);
                if (info != null) {
                    locations.put(writeInfo(info));
                }
            }
            json.put("locations", locations);
            json.put("provider_ids", new JSONObject(providerIds));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Options.getWrite().invalidate();
    }

    /** Reads what {@link #apply} kept; the infos join the collection. */
    public void load() {
        JSONObject json = Options.getRead().getJson();
        JSONArray locations = json.optJSONArray("locations");
        for (int i = 0; locations != null && i < locations.length(); i++) {
            LocationInfo info = readInfo(locations.optJSONObject(i));
            LocationInfoCollection.put(info);
            ids.add(info.getId());
        }
        JSONObject chosen = json.optJSONObject("provider_ids");
        for (Iterator<String> keys = chosen != null ? chosen.keys() : null; keys != null && keys.hasNext(); ) {
            String key = keys.next();
            providerIds.put(key, chosen.optString(key));
        }
        String id = json.optString("home_id", null);
        if (id != null) {
            setHomeId(id);
        }
        setGeoLocationEnabled(json.optBoolean("geo_location", false));
    }

    /** A location's info in the location server's form, with the user's landscape and season. */
    private static JSONObject writeInfo(LocationInfo info) throws JSONException {
        JSONObject json = new JSONObject(info.getProviderIds()).put("id", info.getId()).put("name", info.getName())
                .put("country", info.getCountry()).put("landscape", info.getLandscapeId()).put("season", info.getSeasonId()).put("timeZone", info.getTimeZone());
        if (info.getEarthPosition() != null) {
            json.put("lat", info.getEarthPosition().latitude).put("lon", info.getEarthPosition().longitude);
        }
        StationInfo station = info.getStationInfo();
        if (station != null) {
            json.put("station", new JSONObject().put("id", station.getId()).put("name", station.getName()).put("country", station.getCountry()));
        }
        return json;
    }

    private static LocationInfo readInfo(JSONObject json) {
        LocationInfo info = new LocationInfo(json.optString("id"), json.has("lat") ? new EarthPosition(json.optDouble("lat"), json.optDouble("lon")) : null);
        info.setName(json.optString("name", null));
        info.setCountry(json.optString("country", null));
        info.setLandscapeId(json.optString("landscape", null));
        info.setSeasonId(json.optString("season", null));
        info.setTimeZone((float) json.optDouble("timeZone", 0));
        for (String kind : new String[] {"current", "forecast"}) {
            if (json.has(kind)) {
                info.getProviderIds().put(kind, json.optString(kind));
            }
        }
        JSONObject station = json.optJSONObject("station");
        if (station != null) {
            info.setStationInfo(new StationInfo(station.optString("id"), station.optString("name", null), station.optString("country", null)));
        }
        return info;
    }
}
