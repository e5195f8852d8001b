/*
 * Robolectric tests of AppHost: what is wired at start, model loading, the shared HTTP client,
 * screen, orientation and visibility signals, the ongoing notification service and its
 * scheduled-work alternative, postWhenReady, the update timer, remote settings and the main screen
 * surface. loaded loads the model and idles the main looper before a test inspects the host.
 * reports reads events and user properties recorded by the host's dispatcher, and widgetUpdates
 * counts the app widget update broadcasts sent so far. Signal callbacks write into log so their
 * order and number can be asserted.
 */
package yo.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import androidx.work.WorkManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import app.lib.host.HostEnv;
import app.lib.host.config.SettingsHolder;
import app.lib.host.config.Store;
import app.lib.host.config.weather.WeatherManager;
import lib.core.DeviceInfo;
import lib.core.LibContext;
import rs.lib.mp.RsFlags;
import rs.lib.mp.net.Network;
import rs.lib.mp.net.ServerSettings;
import rs.lib.mp.net.Timeouts;
import rs.lib.mp.task.Task;
import rs.lib.mp.task.TaskEvent;
import yo.activity.MainActivity;
import yo.activity.MainFragment;
import yo.host.config.RemoteConfig;
import yo.host.model.options.GeneralOptions;
import yo.host.service.OngoingNotificationService;
import yo.lib.model.repository.Options;
import yo.lib.mp.model.location.LocationManager;

@RunWith(RobolectricTestRunner.class)
public class AppHostTest {
    private final YoWindowApplication app = (YoWindowApplication) RuntimeEnvironment.getApplication();
    private final List<String> log = new ArrayList<>();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AppHost loaded() {
        AppHost.getInstance().loadModel(null);
        idle();
        return AppHost.getInstance();
    }

    private static ReportingService reports() {
        // The cast succeeds only while the host's dispatcher is a ReportingService.
        return (ReportingService) AppHost.getInstance().dispatcher;
    }

    private int widgetUpdates() {
        int n = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            n += AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void startSetsUpTheHostAndFindsEveryResource() {
        AppHost host = AppHost.getInstance();
        // These values are already set when the test begins, before any model load.
        assertSame(app, host.getContext());
        assertEquals(Store.BETA, SettingsHolder.store);
        assertTrue(RsFlags.isBeta && !RsFlags.isDebug);
        assertEquals("yo.app.fileprovider", HostEnv.fileProviderAuthority);
        assertSame(host.getRemoteConfig(), SettingsHolder.remoteConfig);
        assertEquals(app.getFilesDir().getAbsolutePath() + "/options.json", Options.getRead().file.getPath());
        assertNull(LibContext.failedResources);
        // The model is not finished until loadModel is called.
        assertFalse(host.isModelFinished());
    }

    @Test
    public void modelLoadsOnceAndCallsEveryCallerBackOnce() {
        AppHost host = AppHost.getInstance();
        int[] calls = new int[2];
        // Both ways of loading call back exactly once, with no looper idling, so the callbacks run
        // before the calls return.
        host.loadModel(() -> calls[0]++);
        host.modelProvider.load(() -> calls[1]++);
        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);
        // A second loadModel returns the task already created instead of starting another.
        assertSame(host.getModelTask(), host.loadModel(null));
        host.getModel().getLocationManager().setHomeId("gn:2643743");
        // Setting a home id makes the selection the "#home" marker.
        assertEquals("#home", host.getModel().getLocationManager().getSelectedId());
        assertEquals(Timeouts.connectTimeoutMs, Network.client.connectTimeoutMillis());
        assertEquals(Timeouts.readTimeoutMs, Network.client.readTimeoutMillis());
        assertEquals(Timeouts.writeTimeoutMs, Network.client.writeTimeoutMillis());
        assertSame(Network.client, d.b.a.client);
        assertTrue(reports().events.contains("temperature_notification{displayed=true}"));
        assertEquals("false", reports().userProperties.get("subscription_powered"));
    }

    @Test
    public void firstLaunchResetsOptionsOnlyOnce() {
        loaded();
        assertTrue(reports().events.contains("host_first_launch"));
        assertEquals(1, GeneralOptions.getInstallVersionCode());
        // Starting the host again acts as a second launch: the first-launch event is not reported
        // again and the launch count reaches 2.
        AppHost.start(app);
        loaded();
        assertFalse(reports().events.contains("host_first_launch"));
        assertEquals(2, GeneralOptions.getLaunchCount());
    }

    @Test
    public void httpClientLogsHeadersOnlyInBeta() throws Exception {
        loaded();
        ShadowLog.clear();
        // A real request to the remote config endpoint, which must answer 200.
        try (Response r = Network.client.newCall(new Request.Builder().url(ServerSettings.baseUrl + "/config/remote").build()).execute()) {
            assertEquals(200, r.code());
        }
        String lines = ShadowLog.getLogsForTag("OkHttp").toString();
        assertTrue(lines.contains("--> GET"));
        // Request lines are logged under the OkHttp tag, but the response body is not, so a field
        // from the config does not appear.
        assertFalse(lines.contains("transient_weather_radius_meters"));
    }

    @Test
    public void screenOrientationAndVisibleActivitiesSignal() {
        AppHost host = AppHost.getInstance();
        host.screenOffSignal.add(e -> { log.add("off"); });
        host.screenOnSignal.add(e -> { log.add("on"); });
        host.activeCountSignal.add(e -> { log.add("visible=" + host.isVisible()); });
        host.addOrientationListener(portrait -> log.add("portrait=" + portrait));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The second screen-off is a repeat and adds no second "off" entry.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        app.onConfigurationChanged(landscape);
        // The repeated landscape configuration reports the orientation change only once.
        app.onConfigurationChanged(landscape);
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        // The activity becoming visible and then stopping gives visible=true and then
        // visible=false.
        activity.pause().stop();
        assertEquals(List.of("off", "on", "portrait=false", "visible=true", "visible=false"), log);
    }

    @Test
    public void notificationServiceFollowsTheOptionOnChangesOnly() throws Exception {
        AppHost host = loaded();
        assertEquals(OngoingNotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The started service runs in the foreground with a notification.
        OngoingNotificationService service = Robolectric.buildService(OngoingNotificationService.class).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        host.statusSignal.add(e -> { log.add("status"); });
        Options.getWrite().getJson().put("notification", false);
        Options.getWrite().invalidate();
        // Turning the option off stops the service once, and two invalidations give just one stop
        // and one status signal.
        Options.getWrite().invalidate();
        assertEquals(OngoingNotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStoppedService());
        assertEquals(List.of("status"), log);
    }

    @Test
    public void failedResourceKeepsTheServiceOff() {
        // With a failed resource named before loading, no notification service is started.
        LibContext.failedResources = "uiAtlas";
        loaded();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void restrictedDeviceSchedulesWeatherWorkInstead() throws Exception {
        // A low-RAM device is restricted: weather updates go to the unique "weather_update" work
        // instead of the service.
        shadowOf(app.getSystemService(ActivityManager.class)).setIsLowRamDevice(true);
        AppHost.start(app);
        loaded();
        assertTrue(DeviceInfo.isRestricted);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("weather_update").get(5, TimeUnit.SECONDS).size());
    }

    @Test
    public void postWhenReadyWaitsForWatchedWork() {
        AppHost host = loaded();
        Task weather = new Task();
        weather.start();
        // The started task is reported through onNewTask, so the host waits for it.
        WeatherManager.getInstance().onNewTask.dispatch(new TaskEvent(TaskEvent.START, weather));
        host.postWhenReady(() -> {
            log.add("ready");
            return Unit.INSTANCE;
        });
        idle();
        // The callback is held while the watched task is running.
        assertTrue(log.isEmpty());
        weather.done();
        idle();
        // Finishing the task lets the callback run exactly once.
        assertEquals(List.of("ready"), log);
    }

    @Test
    public void finishedSaveRestartsTheUpdateTimer() {
        loaded();
        // Counts broadcasts so far, so only updates caused by the timer are compared below.
        int updates = widgetUpdates();
        Options.getWrite().invalidate();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Options.getWrite().invalidate();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // The second save came 15 s after the first and restarted the timer, so 15 s later no
        // update has been sent.
        assertEquals(updates, widgetUpdates());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // 20 s after the last save the timer fires once.
        assertEquals(updates + 1, widgetUpdates());
    }

    @Test
    public void licenceLanguageAndRemoteSettingsReachTheirOwners() throws Exception {
        // Clearing the cache forces a fetch, so the radius starts at 10000 and becomes 20000 when
        // the remote value arrives; the loop polls up to 100 × 50 ms.
        RemoteConfig.clearCache();
        AppHost host = AppHost.getInstance();
        host.loadModel(null);
        LocationManager locations = host.getModel().getLocationManager();
        assertEquals(10000, locations.getTransientWeatherRadius());
        for (int i = 0; i < 100 && locations.getTransientWeatherRadius() != 20000; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(20000, locations.getTransientWeatherRadius());
        assertTrue(WeatherManager.firstHomeProviderIsDefault);
        assertFalse(Options.getRead().getJson().getJSONObject("license").getBoolean("unlocked"));
        Options.getWrite().getJson().put("language", "fr");
        Options.getWrite().invalidate();
        // A language saved in the options reaches the location info repository.
        assertEquals("fr", locations.getInfoRepository().getLanguage().getLanguage());
    }

    @Test
    public void mainScreenShowsTheLandscapeSurfaceOnceTheModelHasLoaded() throws Exception {
        // A home id in the options lets the activity open the main screen directly.
        Options.getWrite().getJson().put("home_id", "gn:5128581");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainFragment fragment = (MainFragment) activity.getCurrentFragment();
        assertTrue(AppHost.getInstance().isModelFinished());
        assertSame(fragment.app.surface, activity.findViewById(yo.app.R.id.landscape_surface));
        // The renderer's width matches the landscape surface's width.
        assertEquals(fragment.app.surface.getWidth(), fragment.app.surface.getStage().getRenderer().getWidth());
    }
}
