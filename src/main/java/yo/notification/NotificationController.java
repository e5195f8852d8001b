package yo.notification;

import android.content.Context;

/** The app's weather notifications, started after the model load on unrestricted devices. */
public class NotificationController {
    public NotificationController(Context context) {
    }

    public void start() {
    }
}
