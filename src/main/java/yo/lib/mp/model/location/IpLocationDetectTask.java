package yo.lib.mp.model.location;

import rs.lib.mp.json.JsonDownloadTask;
import rs.lib.mp.task.Task;
import yo.location.model.LocationServer;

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
        download = LocationServer.INSTANCE.detectIpLocation();
        download.onFinishSignal.add(event -> {
            if (isFinished()) {
                return;
            }
            if (!download.isSuccess()) {
                errorFinish(download.getError());
                return;
            }
            locationInfo = LocationServer.INSTANCE.readInfo(download);
            done();
        });
        download.start();
    }

    @Override
    protected void doCancel() {
        download.cancel();
    }
}
