package yo.location;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.lib.host.config.SettingsHolder;
import yo.host.AppHost;
import yo.lib.mp.model.location.LocationManager;

/** What the location screens' tests share: the loaded model, the main looper, waiting for the server. */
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

    /** Lets the main looper run in real time until the condition holds (answers from the local server). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(4);
        }
        assertTrue(done.getAsBoolean());
    }

    public static LocationManager locations() {
        return AppHost.getInstance().getModel().getLocationManager();
    }
}
