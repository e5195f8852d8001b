package yo.app;

import app.core.model.main.weather.CurrentWeather;
import app.core.model.main.weather.WeatherLoadTask;
import app.lib.host.config.SettingsHolder;
import app.ui.context.LandscapeContext;
import lib.android.DeviceInfo;
import lib.android.task.LoadTask;
import rs.lib.mp.event.BaseEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.gl.render.GlRenderer;
import rs.lib.mp.thread.ThreadController;
import shared.lib.app.gl.texture.GlTextureAtlasRepo;
import yo.activity.MainActivity;
import yo.activity.MainFragment;
import yo.app.game.GameRunner;
import yo.app.view.LandscapeSurfaceView;
import yo.app.view.ads.InterstitialOwner;
import yo.app.view.ads.RewardedVideoOwner;
import yo.app.view.screen.ScreenController;
import yo.host.AppHost;
import yo.host.model.HostModel;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapeHost;
import yo.lib.gl.stage.landscape.NativeLandscapeRegistry;
import yo.lib.mp.model.location.Location;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;
import yo.lib.mp.model.location.LocationManager;
import yo.tv.tablet.TabletScreenController;

/**
 * The main screen's app object: its fragment, activity, the landscape surface with its stage and
 * the landscape host that shows there the landscape that the landscape resolver gives for the
 * selected location (the launch intent's "selectedLandscapeId" picks it at start), in the
 * location's season and current weather, which loads at start and whenever another location is
 * selected. On a TV or a tablet its screen controller shows the HUD over the landscape.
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
        mainController = new MainController(surface.getStage());
        updateContext();
        String landscapeId = activity.getIntent().getStringExtra("selectedLandscapeId");
        if (landscapeId != null) {
            SettingsHolder.getLandscapeResolver().select(landscapeId, false);
        }
        showLandscape();
        surface.getStage().getUiManager().setDpiScale(activity.getResources().getDisplayMetrics().density);
        glScene = new GlScene(landscapeHost);
        loadTask.add(GlTextureAtlasRepo.getInstance().getCoreTexturesRepo().requestLoad((GlRenderer) surface.getStage().getRenderer()));
        loadTask.start();
        if (DeviceInfo.isTv || DeviceInfo.isTablet) {
            screenController = new TabletScreenController(this);
            surface.getStage().addChild(screenController);
        }
        locationManager.onChange.add(onLocationChange);
        locationManager.getSelectedLocation().infoLoad.add(onInfoLoad);
        updateWeather();
    }

    private final EventListener<Event> onLocationChange = e -> {
        showLandscape();
        updateWeather();
        updateContext();
    };
    private final EventListener<BaseEvent> onInfoLoad = e -> updateContext();

    /**
     * Shows the landscape that the resolver gives for the selected location, unless it shows
     * already; the winter landscape for one that is not built into the app.
     */
    public void showLandscape() {
        String id = SettingsHolder.getLandscapeResolver().resolveLandscapeId(locationManager.getSelectedId());
        id = NativeLandscapeRegistry.getIds().contains(id) ? id : NativeLandscapeRegistry.WINTER;
        Landscape shown = landscapeHost.getLandscape();
        if (shown == null || !id.equals(shown.getInfo().getId())) {
            landscapeHost.load(id);
        }
    }

    /**
     * Hands the selected location, its season (the location's override, else the date's) and its
     * current weather (temperature and wind, once loaded; NaN and no wind before) to the landscape's context and applies them.
     */
    public void updateContext() {
        LocationInfo info = getModel().getLocationInfo();
        LandscapeContext context = landscapeHost.getContext();
        context.setLocation(new Location(info, info.getId()));
        context.setSeasonId(info.getSeasonId() != null ? info.getSeasonId() : LandscapeContext.getDateSeasonId());
        CurrentWeather weather = mainController.getContext().getModel().getMomentModel().getWeather().getCurrent().getWeather();
        context.setTemperature(weather.getTemperature() != null ? weather.getTemperature() : Float.NaN);
        context.setWindSpeed(weather.getWindSpeed() != null ? weather.getWindSpeed() : 0f);
        context.apply();
    }

    /** The screen is destroyed: the landscape is unloaded and the app hears no more of the model. */
    public void dispose() {
        locationManager.onChange.remove(onLocationChange);
        locationManager.getSelectedLocation().infoLoad.remove(onInfoLoad);
        landscapeHost.unload();
    }

    /** The screen's mode; in mode 2 the HUD's buttons are hidden. */
    public int mode;
    /** The HUD over the landscape on a TV or a tablet, else null. */
    public ScreenController screenController;

    /** The main screen's load: the core textures that its effects share. */
    public final LoadTask loadTask = new LoadTask();
    public final MainController mainController;
    private final GlScene glScene;
    private final GameRunner gameRunner = new GameRunner();
    public final LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();
    public final RewardedVideoOwner rewardedVideoOwner = new RewardedVideoOwner();
    public final InterstitialOwner interstitialOwner = new InterstitialOwner();
    public final StoreShotsController storeShotsController = new StoreShotsController();
    public final VideoCaptureController videoCaptureController = new VideoCaptureController();

    public GlScene getGlScene() {
        return glScene;
    }

    public GameRunner getGameRunner() {
        return gameRunner;
    }

    public HostModel getModel() {
        return AppHost.getInstance().getModel();
    }

    /** The thread of the landscape's renderer. */
    public ThreadController getGlThreadController() {
        return surface.getStage().getRenderer().getThreadController();
    }

    /**
     * Loads the selected location's current weather again (its station's when known), then announces
     * the location's info load; nothing while the selection resolves to no location.
     */
    public void updateWeather() {
        Location location = locationManager.getSelectedLocation();
        String id = location.getResolvedId();
        if (id == null) {
            return;
        }
        LocationInfo info = LocationInfoCollection.get(id);
        String stationId = info == null || info.getStationInfo() == null ? null : info.getStationInfo().getId();
        WeatherLoadTask task = mainController.getContext().getModel().getMomentModel().getWeather().reload(id, stationId);
        task.onFinishSignal.once(e -> {
            if (task.isSuccess()) {
                location.infoLoad.dispatch(e);
            }
        });
    }
}
