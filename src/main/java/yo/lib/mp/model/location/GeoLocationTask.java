/*
 * Turns the monitor's device fix into a location info through two location server downloads
 * chained by load. The first search finds the nearest places, and the first place's id drives a
 * second download of its info. The task does not retain the monitor; it only listens for fixes.
 * doFinish ends whatever is still pending.
 */
package yo.lib.mp.model.location;

import android.location.Location;

import java.util.List;

import kotlin.Unit;

import rs.lib.mp.RsError;
import rs.lib.mp.Threads;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.json.JsonDownloadTask;
import rs.lib.mp.task.Task;
import rs.lib.mp.task.TaskEvent;
import yo.location.model.LocationServer;
import yo.location.ui.mp.search.view.LocationListItem;

/**
 * Finds the location where the device is: waits for a fix from the monitor, then asks the location
 * server for the nearest place and its info. Fails when nothing is found within {@link #timeoutMs},
 * or when the server finds no place there. {@link #interactive} marks a search the user asked for.
 */
public class GeoLocationTask extends Task {
    public boolean interactive;
    public long timeoutMs;
    private final GeoLocationMonitor monitor;
    private final EventListener<Event> fixListener = this::onFix;
    private JsonDownloadTask download;
    private LocationInfo locationInfo;

    public GeoLocationTask(GeoLocationMonitor monitor) {
        this.monitor = monitor;
    }

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    @Override
    protected void doStart() {
        // With timeoutMs at zero or below, no deadline is set and the task waits for a fix for as
        // long as it runs.
        if (timeoutMs > 0) {
            Threads.getMainThread().postDelayed(() -> {
                errorFinish(new RsError("timeout", "No location found"));
                return Unit.INSTANCE;
            }, timeoutMs);
        }
        // A fix the monitor already holds is used at once; otherwise the next change event
        // supplies it.
        if (monitor.getLocation() != null) {
            resolve(monitor.getLocation());
        } else {
            monitor.onChange.add(fixListener);
        }
    }

    private void onFix(Event event) {
        resolve(monitor.getLocation());
    }

    private void resolve(Location fix) {
        // Stops listening so that later fixes cannot start a second lookup.
        monitor.onChange.remove(fixListener);
        load(LocationServer.INSTANCE.searchNearest(fix.getLatitude(), fix.getLongitude()), () -> {
            List<LocationListItem> places = LocationServer.INSTANCE.readItems(download);
            if (places.isEmpty()) {
                errorFinish(new RsError("notFound", "No place found at the location"));
                return;
            }
            // Only the first place of the nearest search is used.
            load(LocationServer.INSTANCE.loadInfo(places.get(0).getId()), () -> {
                locationInfo = LocationServer.INSTANCE.readInfo(download);
                done();
            });
        });
    }

    private void load(JsonDownloadTask task, Runnable then) {
        // Holds the latest download so the nested callback reads its result and doFinish can
        // cancel it.
        download = task;
        task.onFinishSignal.add(event -> {
            // A download finishing after the timeout or a cancel ended the task is ignored.
            if (isFinished()) {
                return;
            }
            if (task.isSuccess()) {
                then.run();
            } else {
                errorFinish(task.getError());
            }
        });
        task.start();
    }

    @Override
    protected void doFinish(TaskEvent event) {
        // Runs on every finish, including success, timeout and error. It cancels the last download
        // that was started.
        monitor.onChange.remove(fixListener);
        if (download != null) {
            download.cancel();
        }
    }
}
