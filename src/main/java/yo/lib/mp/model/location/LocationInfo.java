package yo.lib.mp.model.location;

import java.util.HashMap;
import java.util.Map;

import rs.lib.mp.astro.EarthPosition;

/** What the app knows of a location: its id and where it is. */
public class LocationInfo {
    private final String id;
    private final EarthPosition earthPosition;

    public LocationInfo(String id, EarthPosition earthPosition) {
        this.id = id;
        this.earthPosition = earthPosition;
    }

    public String getId() {
        return id;
    }

    public EarthPosition getEarthPosition() {
        return earthPosition;
    }

    float timeZone;

    /** The location's time zone, in hours from GMT. */
    public float getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(float timeZone) {
        this.timeZone = timeZone;
    }

    private String name;
    private boolean geoLocationEnabled;
    private StationInfo stationInfo;
    private final Map<String, String> providerIds = new HashMap<>();
    private String landscapeId;
    private String seasonId;
    private String country;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The location follows the device's position (for the home location). */
    public boolean isGeoLocationEnabled() {
        return geoLocationEnabled;
    }

    public void setGeoLocationEnabled(boolean value) {
        geoLocationEnabled = value;
    }

    /** The station whose observations are the location's current weather, or null. */
    public StationInfo getStationInfo() {
        return stationInfo;
    }

    public void setStationInfo(StationInfo stationInfo) {
        this.stationInfo = stationInfo;
    }

    /** The server's provider of a kind of weather ("current", "forecast"). */
    public Map<String, String> getProviderIds() {
        return providerIds;
    }

    /** The landscape shown for the location; null for the default one. */
    public String getLandscapeId() {
        return landscapeId;
    }

    public void setLandscapeId(String landscapeId) {
        this.landscapeId = landscapeId;
    }

    /** The season that overrides the calendar's, or null. */
    public String getSeasonId() {
        return seasonId;
    }

    public void setSeasonId(String seasonId) {
        this.seasonId = seasonId;
    }

    /** The country that the location server gives for the place, or null. */
    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /** The location has a place on the earth. */
    public boolean isLatLonMeaningful() {
        return earthPosition != null;
    }

    /** The id the server knows the location by: a location info's own id. */
    public String getResolvedId() {
        return id;
    }

    /** The title people read: the name, else the id. */
    public String formatTitle() {
        return name != null ? name : id;
    }
}
