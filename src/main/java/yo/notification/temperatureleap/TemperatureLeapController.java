package yo.notification.temperatureleap;

import android.content.Context;

/** Notifies of temperature leaps; started after the model load on unrestricted devices. */
public class TemperatureLeapController {
    public TemperatureLeapController(Context context) {
    }

    public void start() {
    }
}
