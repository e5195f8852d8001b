package yo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import yo.app.App;
import yo.host.AppHost;
import yo.lib.android.BaseFragment;
import yo.lib.mp.model.location.LocationInfo;
import yo.radar.RadarActivity;
import yo.host.ui.landscape.LandscapeOrganizerController;

/** The main screen: the app object and the landscape surface it shows. */
public class MainFragment extends BaseFragment {
    public MainActivity mainActivity;
    public App app;

    @Override
    protected View doCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity = (MainActivity) requireActivity();
        app = new App(this);
        return app.surface;
    }

    /** Opens the radar at the app's location. */
    public void openRadar() {
        LocationInfo info = AppHost.getInstance().getModel().getLocationInfo();
        Intent intent = new Intent(requireActivity(), RadarActivity.class);
        intent.putExtra("extra_lat", info.getEarthPosition().latitude);
        intent.putExtra("extra_long", info.getEarthPosition().longitude);
        intent.putExtra("extra_resolved_location_id", info.getId());
        startActivity(intent);
    }

    /** Opens the app's settings; this build holds no settings screen, so only the request is logged. */
    public void openSettings() {
        rs.lib.mp.Logger.info("MainFragment", "openSettings: no settings screen in this build");
    }

    /** The main screen's Landscape action. */
    public final LandscapeOrganizerController landscapeOrganizer = new LandscapeOrganizerController(this);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!landscapeOrganizer.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
