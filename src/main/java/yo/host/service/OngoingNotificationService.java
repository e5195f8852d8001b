/*
 * Runs as a foreground service: each start command posts an ongoing notification under one fixed
 * id and returns START_STICKY, so the system restarts it after killing it. onBind returns null, so
 * clients can't bind.
 */
package yo.host.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import yo.notification.channel.NotificationChannels;

/** Keeps the ongoing weather notification in the status bar, as a foreground service. */
public class OngoingNotificationService extends Service {
    public static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Notification channels exist only from API 26, so older versions build without a channel
        // id.
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(this, NotificationChannels.ONGOING) : new Notification.Builder(this);
        startForeground(NOTIFICATION_ID, builder.setSmallIcon(yo.app.R.drawable.t0).setOngoing(true).build());
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
