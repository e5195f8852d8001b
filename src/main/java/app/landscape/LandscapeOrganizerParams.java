/*
 * Holds the organizer's launch options, all filled by Companion.fromBundle. Flags and landscape
 * ids are copied straight from the bundle. The location is rebuilt from its id and the model's
 * current earth position, and its name comes from the app's stored info when there is any.
 * isDifferent compares two such objects to decide whether a new launch asks for something else.
 */
package app.landscape;

import android.os.Bundle;

import java.util.Objects;

import app.landscape.category.LandscapeItem;
import yo.host.AppHost;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;

/**
 * How the organizer is opened, read from its arguments: the location it picks a landscape for (the
 * selected one when none is given), the selected and the highlighted landscape, a landscape to
 * open or scroll to, and which actions it offers.
 */
public final class LandscapeOrganizerParams {
    public static final Companion Companion = new Companion();
    public boolean isLocationBinding;
    public boolean selectionOnly;
    public boolean showCamera;
    public boolean showPhoto;
    public boolean smoothScroll;
    public boolean forceReload;
    public boolean hideCreateLandscape;
    public boolean discovery;
    public String selectedLandscapeId;
    public String openLandscapeId;
    public OpenLandscapeRequest openRequest;
    private String highlightedLandscapeId;
    /**
     * The location built from the bundle's id; never null after fromBundle, though its id may be
     * null.
     */
    private LocationInfo location;
    /**
     * The stored info for the resolved id, or the same object as location when there is none.
     */
    private LocationInfo locationInfo;

    public String getLandscapeId() {
        return selectedLandscapeId;
    }

    public void setLandscapeId(String landscapeId) {
        selectedLandscapeId = landscapeId;
    }

    public String getHighlightedLandscapeId() {
        return highlightedLandscapeId;
    }

    /** The location the landscape is picked for; its id is null when none was given. */
    public LocationInfo getLocation() {
        return location;
    }

    /** The app's info of that location. */
    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    public boolean isDifferent(LandscapeOrganizerParams other) {
        // Only the selection, the location id, the binding mode and selectionOnly count; display
        // flags such as showCamera do not. This needs both objects to have a location, as
        // fromBundle always sets.
        return !Objects.equals(selectedLandscapeId, other.selectedLandscapeId) || !Objects.equals(location.getId(), other.location.getId())
                || isLocationBinding != other.isLocationBinding || selectionOnly != other.selectionOnly;
    }

    /** Reads the params. */
    public static final class Companion {
        private Companion() {
        }

        public LandscapeOrganizerParams fromBundle(Bundle bundle) {
            // A null bundle is read as an empty one, so showCamera and showPhoto default to true,
            // the other flags to false and the ids to null.
            Bundle b = bundle == null ? new Bundle() : bundle;
            LandscapeOrganizerParams p = new LandscapeOrganizerParams();
            p.isLocationBinding = b.getBoolean("isLocationBinding");
            p.selectionOnly = b.getBoolean("selectionOnly");
            p.showCamera = b.getBoolean("showCamera", true);
            p.showPhoto = b.getBoolean("showPhoto", true);
            p.smoothScroll = b.getBoolean("smoothScroll");
            p.forceReload = b.getBoolean("forceReload");
            p.hideCreateLandscape = b.getBoolean("hideCreateLandscape");
            p.discovery = b.getBoolean("discovery");
            p.selectedLandscapeId = b.getString("landscapeId");
            p.openLandscapeId = b.getString("openLandscapeId");
            p.highlightedLandscapeId = b.getString("highlightedLandscapeId");
            // An open request is made only when an "openItem" parcelable is present; its action
            // may be null.
            LandscapeItem item = b.getParcelable("openItem");
            if (item != null) {
                p.openRequest = new OpenLandscapeRequest(item, b.getString("openAction"));
            }
            String locationId = b.getString("locationId");
            // The id goes through the location manager before the lookup; a null id skips the
            // lookup.
            LocationInfo info = locationId == null ? null : LocationInfoCollection.get(AppHost.getInstance().getModel().getLocationManager().resolveId(locationId));
            // The new location keeps the raw id, not the resolved one.
            p.location = new LocationInfo(locationId, AppHost.getInstance().getModel().getLocationInfo().getEarthPosition());
            // The stored name wins; otherwise "locationName" is used, and an empty string when
            // that key is missing too.
            p.location.setName(info != null && info.getName() != null ? info.getName() : b.getString("locationName", ""));
            p.locationInfo = info != null ? info : p.location;
            return p;
        }
    }
}
