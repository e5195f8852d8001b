package yo.host.model;

import yo.lib.mp.model.location.LocationManager;

/** The app's model: its locations. The host loads it, then starts it. */
public class HostModel {
    private final LocationManager locationManager = new LocationManager();

    public LocationManager getLocationManager() {
        return locationManager;
    }

    public void load() {
    }

    public void start() {
    }
}
