package yo.lib.mp.model.location;

import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonElementKt;

import rs.lib.mp.astro.EarthPosition;
import rs.lib.mp.json.JsonDownloadTask;
import rs.lib.mp.json.JsonUtil;
import rs.lib.mp.net.ServerSettings;
import rs.lib.mp.task.Task;

/**
 * Asks the location server where the device is by its network address; finishes with the location
 * found (kept in the location infos) or with the server's error.
 */
public class IpLocationDetectTask extends Task {
    private JsonDownloadTask download;
    private LocationInfo locationInfo;

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    @Override
    protected void doStart() {
        download = new JsonDownloadTask(ServerSettings.baseUrl + "/location/ip");
        download.onFinishSignal.add(event -> {
            if (isFinished()) {
                return;
            }
            if (!download.isSuccess()) {
                errorFinish(download.getError());
                return;
            }
            locationInfo = read(JsonUtil.getJsonObject(JsonElementKt.getJsonObject(download.getJson()), "location"));
            done();
        });
        download.start();
    }

    @Override
    protected void doCancel() {
        download.cancel();
    }

    /** A place of the location server's answer, kept in the location infos. */
    static LocationInfo read(JsonObject place) {
        LocationInfo info = new LocationInfo(JsonUtil.getString(place, "id"),
                new EarthPosition(JsonUtil.getDouble(place, "lat"), JsonUtil.getDouble(place, "lon")));
        info.setName(JsonUtil.getString(place, "name"));
        LocationInfoCollection.put(info);
        return info;
    }
}
