package yo.location;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.lib.host.config.SettingsHolder;
import yo.host.AppHost;
import yo.lib.mp.model.location.LocationManager;

/** What the location screens' tests share: the loaded model and the main looper. */
public final class LocationTesting {
    private LocationTesting() {
    }

    /** Loads the app's model; the home follows no device position. */
    public static void loadModel() {
        AppHost.getInstance().loadModel(null);
        idle();
        SettingsHolder.locationInfo.setGeoLocationEnabled(false);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static LocationManager locations() {
        return AppHost.getInstance().getModel().getLocationManager();
    }
}
