package app.landscape;

import yo.host.AppHost;
import yo.lib.gl.stage.landscape.NativeLandscapeRegistry;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;

/** The landscape shown for a location: its own, else the default one. */
public final class LandscapeResolver {
    public String defaultLandscapeId = NativeLandscapeRegistry.WINTER;

    public String resolveLandscapeId(String locationId) {
        LocationInfo info = locationId == null ? null : LocationInfoCollection.get(AppHost.getInstance().getModel().getLocationManager().resolveId(locationId));
        String id = info == null ? null : info.getLandscapeId();
        return id != null ? id : defaultLandscapeId;
    }

    /** Shows the landscape for the selected location, or everywhere. */
    public void select(String landscapeId, boolean everywhere) {
        LocationInfo info = AppHost.getInstance().getModel().getLocationInfo();
        if (everywhere || info.getId() == null) {
            defaultLandscapeId = landscapeId;
            return;
        }
        LocationInfoCollection.put(info);
        info.setLandscapeId(landscapeId);
    }
}
