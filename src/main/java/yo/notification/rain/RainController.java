package yo.notification.rain;

import android.content.Context;

/** Rain notifications, started after the model load on unrestricted devices. */
public class RainController {
    public RainController(Context context) {
    }

    public void start() {
    }
}
