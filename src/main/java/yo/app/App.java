package yo.app;

import yo.activity.MainActivity;
import yo.activity.MainFragment;
import yo.app.view.LandscapeSurfaceView;
import yo.host.AppHost;
import yo.lib.mp.model.location.Location;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.gl.stage.landscape.LandscapeHost;
import yo.lib.gl.stage.landscape.NativeLandscapeRegistry;

/**
 * The main screen's app object: its fragment, activity, the landscape surface with its stage and
 * the landscape host that shows the selected landscape there (the launch intent's
 * "selectedLandscapeId", else the winter landscape) at the selected location.
 */
public class App {
    public final MainFragment fragment;
    public final MainActivity activity;
    public final LandscapeSurfaceView surface;
    public final LandscapeHost landscapeHost;

    public App(MainFragment fragment) {
        this.fragment = fragment;
        this.activity = fragment.mainActivity;
        this.surface = new LandscapeSurfaceView(activity);
        landscapeHost = new LandscapeHost(surface.getStage());
        LocationInfo location = AppHost.getInstance().getModel().getLocationInfo();
        landscapeHost.getContext().setLocation(new Location(location, location.getId()));
        String landscapeId = activity.getIntent().getStringExtra("selectedLandscapeId");
        landscapeHost.load(landscapeId != null ? landscapeId : NativeLandscapeRegistry.WINTER);
    }
}
