package yo.host.ui.landscape;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.lib.host.config.SettingsHolder;
import yo.host.AppHost;
import yo.lib.mp.model.location.LocationInfo;

/**
 * Opens the landscape organizer from the main screen for the selected location, and shows the
 * landscape it returns: for the location, or everywhere the user goes.
 */
public final class LandscapeOrganizerController {
    public static final int REQUEST_CODE = 2;
    private final Fragment fragment;

    public LandscapeOrganizerController(Fragment fragment) {
        this.fragment = fragment;
    }

    /** Opens the organizer; it scrolls to the open landscape, if any, and gets the extra arguments. */
    public void open(String openLandscapeId, Bundle extras) {
        String locationId = AppHost.getInstance().getModel().getLocationManager().getSelectedId();
        LocationInfo info = AppHost.getInstance().getModel().getLocationInfo();
        Intent intent = new Intent(fragment.requireActivity(), LandscapeOrganizerActivity.class)
                .putExtra("locationId", locationId).putExtra("locationName", info.getName())
                .putExtra("landscapeId", SettingsHolder.Companion.getLandscapeResolver().resolveLandscapeId(locationId))
                .putExtra("isLocationBinding", true).putExtra("openLandscapeId", openLandscapeId);
        if (extras != null) {
            intent.putExtras(extras);
        }
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Applies a pick; true when the result was the organizer's. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            SettingsHolder.Companion.getLandscapeResolver().select(data.getData().toString(), data.getBooleanExtra("globalBinding", false));
        }
        return true;
    }
}
