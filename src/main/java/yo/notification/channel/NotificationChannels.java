/*
 * Registers one low-importance channel under the ONGOING id whenever init is called with a
 * context.
 */
package yo.notification.channel;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/** The app's notification channels, created at start (API 26 and up). */
public final class NotificationChannels {
    public static final String ONGOING = "ongoing";

    private NotificationChannels() {
    }

    public static void init(Context context) {
        // Channels exist only from API 26, so on older systems init does nothing; calling it again
        // with the same id leaves the existing channel in place.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(ONGOING, "Weather", NotificationManager.IMPORTANCE_LOW));
        }
    }
}
