package yo.host.model;

import rs.lib.mp.astro.EarthPosition;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;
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

    /**
     * The info of the selected location; while the app has none for it, one at the screens'
     * default place (as the map screens centre without coordinates).
     */
    public LocationInfo getLocationInfo() {
        LocationInfo info = LocationInfoCollection.get(locationManager.resolveId(locationManager.getSelectedId()));
        return info != null ? info : new LocationInfo(locationManager.getSelectedId(), new EarthPosition(40.705311, -74.2581954));
    }

    /** A restoration of the user's landscapes waits for the host. */
    public static boolean restorationPending;
    private static app.core.storage.UserStorage userStorage;

    /** The storage folder the user picked for the landscapes. */
    public static synchronized app.core.storage.UserStorage getUserStorage() {
        if (userStorage == null) {
            userStorage = new app.core.storage.UserStorage(lib.core.LibContext.getInstance().getContext());
        }
        return userStorage;
    }
}
