/*
 * Schedules this worker through WorkManager under one unique name, to run about once an hour.
 * schedule enqueues the request, and on each run the system builds the worker through the
 * two-argument constructor.
 */
package yo.notification.rain;

import android.content.Context;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

/** Periodic weather update work, scheduled instead of the rain controller on restricted devices. */
public class WeatherUpdateWorker extends Worker {
    public static final String NAME = "weather_update";

    public WeatherUpdateWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    public static void schedule(Context context) {
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(WeatherUpdateWorker.class, 1, TimeUnit.HOURS).build();
        // KEEP means that a later call while the work is queued leaves the existing schedule and
        // period untouched, so repeated calls do not restart the hour.
        androidx.work.WorkManager.getInstance(context).enqueueUniquePeriodicWork(NAME, ExistingPeriodicWorkPolicy.KEEP, request);
    }

    @Override
    public Result doWork() {
        // Reporting success keeps the periodic work scheduled for its next run.
        return Result.success();
    }
}
