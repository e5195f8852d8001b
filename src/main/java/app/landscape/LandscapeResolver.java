package app.landscape;

import org.json.JSONException;

import yo.host.AppHost;
import yo.lib.gl.stage.landscape.NativeLandscapeRegistry;
import yo.lib.model.repository.Options;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;

/** The landscape shown for a location: its own, else the default one (the one chosen for everywhere, kept in the options). */
public final class LandscapeResolver {
    public String defaultLandscapeId = NativeLandscapeRegistry.WINTER;

    public String resolveLandscapeId(String locationId) {
        LocationInfo info = locationId == null ? null : LocationInfoCollection.get(AppHost.getInstance().getModel().getLocationManager().resolveId(locationId));
        String id = info == null ? null : info.getLandscapeId();
        return id != null ? id : Options.getRead().getJson().optString("default_landscape", defaultLandscapeId);
    }

    /** Shows the landscape for the selected location, or everywhere (then the location has none of its own); kept for the next start. */
    public void select(String landscapeId, boolean everywhere) {
        LocationInfo info = AppHost.getInstance().getModel().getLocationInfo();
        if (everywhere || info.getId() == null) {
            try {
                Options.getWrite().getJson().put("default_landscape", landscapeId);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            info.setLandscapeId(null);
        } else {
            LocationInfoCollection.put(info);
            info.setLandscapeId(landscapeId);
        }
        AppHost.getInstance().getModel().getLocationManager().apply();
    }
}
