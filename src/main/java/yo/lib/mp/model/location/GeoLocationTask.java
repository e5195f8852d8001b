package yo.lib.mp.model.location;

import android.location.Location;

import java.util.Locale;

import kotlin.Unit;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElementKt;

import rs.lib.mp.RsError;
import rs.lib.mp.Threads;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.json.JsonDownloadTask;
import rs.lib.mp.json.JsonUtil;
import rs.lib.mp.net.ServerSettings;
import rs.lib.mp.task.Task;

/**
 * Finds the location where the device is: waits for a fix from the monitor, then asks the location
 * server for the nearest place and its info. Fails when no fix comes within {@link #timeoutMs}, or
 * when the server finds no place there. {@link #interactive} marks a search the user asked for.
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
        if (timeoutMs > 0) {
            Threads.getMainThread().postDelayed(() -> {
                errorFinish(new RsError("timeout", "No location found"));
                return Unit.INSTANCE;
            }, timeoutMs);
        }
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
        monitor.onChange.remove(fixListener);
        load(String.format(Locale.US, "search?lat=%f&lon=%f", fix.getLatitude(), fix.getLongitude()), () -> {
            JsonArray items = (JsonArray) JsonUtil.getElement(JsonElementKt.getJsonObject(download.getJson()), "items");
            if (items.isEmpty()) {
                errorFinish(new RsError("notFound", "No place found at the location"));
                return;
            }
            String id = JsonUtil.getString(JsonElementKt.getJsonObject(items.get(0)), "id");
            load("info?id=" + id, () -> {
                locationInfo = IpLocationDetectTask.read(JsonUtil.getJsonObject(JsonElementKt.getJsonObject(download.getJson()), "location"));
                done();
            });
        });
    }

    private void load(String query, Runnable then) {
        download = new JsonDownloadTask(ServerSettings.baseUrl + "/location/" + query);
        download.onFinishSignal.add(event -> {
            if (isFinished()) {
                return;
            }
            if (download.isSuccess()) {
                then.run();
            } else {
                errorFinish(download.getError());
            }
        });
        download.start();
    }

    @Override
    protected void doFinish(rs.lib.mp.task.TaskEvent event) {
        monitor.onChange.remove(fixListener);
        if (download != null) {
            download.cancel();
        }
    }
}
