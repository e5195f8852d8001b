/*
 * A plain holder that is written through its setters when the properties screen goes back and read
 * by the search's onLocationEdited. Both flags start false and the id stays null until set, and
 * toString prints all three fields.
 */
package yo.location.ui.mp.properties.model;

/** What the properties screen did to a location: its id, and whether it was changed or renamed. */
public class LocationResult {
    private String locationId;
    private boolean locationChanged;
    private boolean locationRenamed;

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public boolean isLocationChanged() {
        return locationChanged;
    }

    public void setLocationChanged(boolean value) {
        locationChanged = value;
    }

    public boolean isLocationRenamed() {
        return locationRenamed;
    }

    public void setLocationRenamed(boolean value) {
        locationRenamed = value;
    }

    @Override
    public String toString() {
        return "LocationResult(" + locationId + ", changed=" + locationChanged + ", renamed=" + locationRenamed + ")";
    }
}
