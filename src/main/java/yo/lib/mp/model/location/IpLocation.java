package yo.lib.mp.model.location;

/** The result of the last IP location detection: the id of the location found. */
public class IpLocation {
    private final String locationId;

    public IpLocation(String locationId) {
        this.locationId = locationId;
    }

    public String getLocationId() {
        return locationId;
    }
}
