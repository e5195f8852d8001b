package app.landscape;

import kotlin.Unit;
import org.json.JSONException;

import yo.core.app.landscape.organizer.model.events.LandscapeEvents;
import yo.host.AppHost;
import yo.lib.gl.stage.landscape.NativeLandscapeRegistry;
import yo.lib.model.repository.Options;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;

/** The landscape shown for a location: its own, else the default one (the one chosen for everywhere, kept in the options). */
public final class LandscapeResolver {
    public String defaultLandscapeId = NativeLandscapeRegistry.WINTER;

    public LandscapeResolver() {
        LandscapeEvents.deleted.add(item -> {
            forget(item.landscapeId);
            return Unit.INSTANCE;
        });
    }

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

    /** A deleted landscape stops being a location's or the default landscape. */
    public void forget(String landscapeId) {
        for (LocationInfo info : LocationInfoCollection.getAll()) {
            if (landscapeId.equals(info.getLandscapeId())) {
                info.setLandscapeId(null);
            }
        }
        if (landscapeId.equals(Options.getRead().getJson().optString("default_landscape"))) {
            Options.getWrite().getJson().remove("default_landscape");
        }
        AppHost.getInstance().getModel().getLocationManager().apply();
    }
}
