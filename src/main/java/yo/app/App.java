package yo.app;

import app.core.model.main.weather.WeatherLoadTask;
import app.core.model.main.weather.WeatherRequest;
import app.lib.host.config.weather.WeatherManager;
import lib.android.DeviceInfo;
import rs.lib.mp.task.TaskEvent;
import yo.activity.MainActivity;
import yo.activity.MainFragment;
import yo.app.view.LandscapeSurfaceView;
import yo.app.view.screen.ScreenController;
import yo.host.AppHost;
import yo.lib.mp.model.location.Location;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.gl.stage.landscape.LandscapeHost;
import yo.lib.gl.stage.landscape.NativeLandscapeRegistry;
import yo.tv.tablet.TabletScreenController;

/**
 * The main screen's app object: its fragment, activity, the landscape surface with its stage and
 * the landscape host that shows the selected landscape there (the launch intent's
 * "selectedLandscapeId", else the winter landscape) at the selected location. On a TV or a tablet
 * its screen controller shows the HUD over the landscape.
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
        surface.getStage().getUiManager().setDpiScale(activity.getResources().getDisplayMetrics().density);
        if (DeviceInfo.isTv || DeviceInfo.isTablet) {
            screenController = new TabletScreenController(this);
            surface.getStage().addChild(screenController);
        }
    }

    /** The screen's mode; in mode 2 the HUD's buttons are hidden. */
    public int mode;
    /** The HUD over the landscape on a TV or a tablet, else null. */
    public ScreenController screenController;

    public LandscapeHost getLandscapeManager() {
        return landscapeHost;
    }

    /** Loads the selected location's current weather again, announced to the weather manager. */
    public void updateWeather() {
        String locationId = AppHost.getInstance().getModel().getLocationManager().getSelectedId();
        if (locationId == null) {
            return;
        }
        WeatherRequest request = new WeatherRequest(locationId, "current", null);
        request.setForceUpdate(true);
        WeatherLoadTask task = new WeatherLoadTask(request);
        task.manual = true;
        WeatherManager.getInstance().onNewTask.dispatch(new TaskEvent(TaskEvent.START, task));
        task.start();
    }
}
