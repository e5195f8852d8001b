/*
 * Exercises the radar screen under Robolectric: how it is opened, its time points and tiles,
 * playback and seeking, the legend, the weather time line, retries and the full-version gate.
 * Every request goes through the shared Network.client, which tests wrap with OkHttp interceptors
 * to fail or hold tile paths. setUp loads the app model and keeps the original client; tearDown
 * restores it and resets the licence purchases, because both are static and shared across tests.
 * start() builds RadarActivity with an optional category extra, and loaded() also waits until time
 * points exist and the tile at HOME is no longer loading.
 */
package yo.radar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yo.host.ui.landscape.LandscapeOrganizerTest.waitFor;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.lib.host.config.LicenseManager;
import app.lib.host.config.SettingsHolder;
import lib.radar.core.map.util.TileGeometry;
import lib.radar.core.overlay.TileOverlayController;
import lib.radar.core.overlay.Tile;
import lib.radar.core.overlay.tile.TileState;
import rs.lib.mp.json.JsonDownloadTask;
import rs.lib.mp.map.LatLng;
import rs.lib.mp.map.LatLngBounds;
import rs.lib.mp.net.Network;
import yo.activity.MainActivity;
import yo.activity.MainFragment;
import yo.app.R;
import yo.host.AppHost;
import yo.lib.mp.model.location.LocationInfo;
import yo.location.model.LocationServer;
import yo.radar.view.RadarPlayButton;
import yo.radar.view.TimeLineSeekBar;

@RunWith(RobolectricTestRunner.class)
public class RadarTest {
    /**
     * A fixed point used to look up one tile; WORLD spans latitude -85 to 85 and longitude -180 to
     * 180.
     */
    private static final LatLng HOME = new LatLng(40.705311, -74.2581954);
    private static final LatLngBounds WORLD = new LatLngBounds(new LatLng(-85, -180), new LatLng(85, 180));
    /**
     * The client from before any test changes, captured after the model has loaded.
     */
    private OkHttpClient client;
    /**
     * Read by the interceptor on each request, so setting it to false brings tiles back without
     * building a new client.
     */
    private boolean offline;
    private RadarActivity activity;

    @Before
    public void loadModel() {
        // The main looper is idled so work posted while the model loads is done before the client
        // is captured.
        AppHost.getInstance().loadModel(null);
        shadowOf(Looper.getMainLooper()).idle();
        client = Network.client;
    }

    @After
    public void tearDown() {
        Network.client = client;
        // Clearing purchases and restarting the licence keeps a full version bought in one test
        // from reaching the next.
        licence().billingService.purchases.clear();
        licence().start();
    }

    private static LicenseManager licence() {
        return SettingsHolder.instance.getLicenseManager();
    }

    private RadarFragment start(String category) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RadarActivity.class);
        if (category != null) {
            // A null category leaves the extra unset, which is the default radar in these tests.
            intent.putExtra("extra_loc_cat", category);
        }
        activity = Robolectric.buildActivity(RadarActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (RadarFragment) activity.getCurrentFragment();
    }

    private RadarFragment loaded(String category) throws InterruptedException {
        RadarFragment fragment = start(category);
        // The wait ends when the HOME tile has left the loading state, whether it loaded or
        // failed; tapOnAFailedTileRetriesIt relies on the failed case.
        waitFor(() -> fragment.tileOverlayController != null && !fragment.tileOverlayController.getTimePoints().isEmpty());
        Tile tile = fragment.tileOverlayController.findTile(HOME, WORLD);
        waitFor(() -> tile.getState() != TileState.STATE_LOADING);
        return fragment;
    }

    private void goOffline() {
        Network.client = client.newBuilder().addInterceptor(chain -> {
            // Only paths under /radar/tile/ fail. The weather for the time line is fetched under
            // that prefix too (see weatherTile below), so it fails as well.
            if (offline && chain.request().url().encodedPath().startsWith("/radar/tile/")) {
                throw new IOException("offline");
            }
            return chain.proceed(chain.request());
        }).build();
        offline = true;
    }

    private float density() {
        return activity.getResources().getDisplayMetrics().density;
    }

    private String badge() {
        return ((TextView) activity.findViewById(R.id.portrait_time_badge)).getText().toString();
    }

    @Test
    public void mainScreenRadarActionOpensTheWorldRadarAtAPlaceInTheUnitedKingdom() throws InterruptedException {
        // Loads the server info for gn:2643743, waits for it and selects it, so openRadar() starts
        // at that place with latitude 51.5085 and category world.
        JsonDownloadTask london = LocationServer.INSTANCE.loadInfo("gn:2643743");
        london.start();
        waitFor(london::isFinished);
        AppHost.getInstance().getModel().getLocationManager().selectLocation(LocationServer.INSTANCE.readInfo(london));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((MainFragment) main.getCurrentFragment()).openRadar();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(RadarActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(51.5085, opened.getDoubleExtra("extra_lat", 0), 1e-9);
        assertEquals("gn:2643743", opened.getStringExtra("extra_resolved_location_id"));
        assertEquals("world", opened.getStringExtra("extra_loc_cat"));
    }

    @Test
    public void overlayLoadsTimePointsAndTilesFromTheLivePoint() throws InterruptedException {
        RadarFragment fragment = loaded("world");
        TileOverlayController overlay = fragment.tileOverlayController;
        TimeLineSeekBar timeLine = fragment.timeControlBar.getTimeLineSeekBar();
        // Five time points give a seek bar with a maximum of 4, indices 0 to 4, and it starts at
        // index 2, the live point.
        assertEquals(5, overlay.getTimePoints().size());
        assertEquals(4, timeLine.getSeekBarWithLabel().getMax());
        assertEquals(2, timeLine.getSeekBarWithLabel().getProgress());
        assertTrue(overlay.getTimePoints().get(2).isLive);
        assertTrue(overlay.getTileCount() > 1);
        assertEquals(TileState.STATE_LOADED, overlay.findTile(HOME, WORLD).getState());
        // In the world category the live index shows LIVE; index 1 shows a two-digit hh:mm clock.
        fragment.onProgressChanged(timeLine.getSeekBarWithLabel(), 2, true);
        assertEquals("LIVE", badge());
        fragment.onProgressChanged(timeLine.getSeekBarWithLabel(), 1, true);
        assertTrue(badge().matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void usRadarShowsTheClockTimeForTheLivePoint() throws InterruptedException {
        RadarFragment fragment = loaded(null);
        // With the default category even the live index shows a clock time, not LIVE.
        fragment.onProgressChanged(fragment.timeControlBar.getTimeLineSeekBar().getSeekBarWithLabel(), 2, true);
        assertTrue(badge().matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void playPauseAndSeekMoveThroughTheTimePoints() throws InterruptedException {
        // The unlimited purchase plus a licence restart makes the play button visible.
        licence().billingService.purchases.add("unlimited");
        licence().start();
        RadarFragment fragment = loaded(null);
        TileOverlayController overlay = fragment.tileOverlayController;
        TimeLineSeekBar timeLine = fragment.timeControlBar.getTimeLineSeekBar();
        RadarPlayButton play = activity.findViewById(R.id.top_button);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        assertTrue(overlay.isPlaying());
        // Playing moves the progress from the live index 2 to 3.
        waitFor(() -> timeLine.getSeekBarWithLabel().getProgress() == 3);
        Tile tile = overlay.findTile(HOME, WORLD);
        waitFor(() -> tile.getState() == TileState.STATE_LOADED);
        play.performClick();
        assertFalse(overlay.isPlaying());
        int paused = timeLine.getSeekBarWithLabel().getProgress();
        // Two seconds of idle time after pausing must leave the progress unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(paused, timeLine.getSeekBarWithLabel().getProgress());

        // Seeking during a touch sends the HOME tile back to loading, and it loads again after
        // endTouch.
        timeLine.beginTouch();
        fragment.onProgressChanged(timeLine.getSeekBarWithLabel(), 0, true);
        assertEquals(TileState.STATE_LOADING, tile.getState());
        timeLine.endTouch();
        waitFor(() -> tile.getState() == TileState.STATE_LOADED);
    }

    @Test
    public void legendShowsRainSleetAndSnowGradients() {
        start(null);
        View legend = activity.findViewById(R.id.control_bar_legend);
        GradientDrawable rain = (GradientDrawable) legend.findViewById(R.id.section_1).findViewById(R.id.image).getBackground();
        assertArrayEquals(new int[]{-16719486, -16725931, -16734911, -16742601, -16749006, -16752856, -5376, -695296, -1376116, -8650628}, rain.getColors());
        assertEquals("Sleet", ((TextView) legend.findViewById(R.id.section_2).findViewById(R.id.title)).getText().toString());
        View sleet = legend.findViewById(R.id.section_2).findViewById(R.id.image);
        // The sleet image is 60 dp wide, converted with the display density and rounded.
        assertEquals(Math.round(60 * density()), sleet.getLayoutParams().width);
    }

    @Test
    @Config(qualifiers = "ar-ldrtl-w800dp-h1280dp")
    public void legendIsReversedRightToLeftAndKeepsItsWidthOnLargeScreens() {
        start(null);
        View legend = activity.findViewById(R.id.control_bar_legend);
        GradientDrawable snow = (GradientDrawable) legend.findViewById(R.id.section_3).findViewById(R.id.image).getBackground();
        assertArrayEquals(new int[]{-16449451, -12783366}, snow.getColors());
        View sleet = legend.findViewById(R.id.section_2).findViewById(R.id.image);
        // With these qualifiers the same image is 80 dp wide.
        assertEquals(Math.round(80 * density()), sleet.getLayoutParams().width);
    }

    @Test
    public void weatherOfTheHostLocationFillsTheTimeLine() throws InterruptedException {
        RadarFragment fragment = loaded(null);
        // The weather-loaded flag is read as an Object and cast to Boolean.
        waitFor(() -> (Boolean) fragment.radarController.getWeatherLoaded().getValue());
        TimeLineSeekBar timeLine = fragment.timeControlBar.getTimeLineSeekBar();
        assertEquals(TimeLineSeekBar.State.LOADED, timeLine.getState());
        assertEquals(5, timeLine.getWeatherCellsBar().getCells().length);
        assertEquals(AppHost.getInstance().getModel().getLocationInfo().getId(), fragment.radarController.location.getInfo().getId());
    }

    @Test
    public void weatherLoadedWhileTheTilesStillLoadHidesTheProgress() throws InterruptedException {
        LocationInfo host = AppHost.getInstance().getModel().getLocationInfo();
        // The weather request path is built from the host position at zoom 6 through TileGeometry.
        String weatherTile = "/6/" + TileGeometry.tileX(host.getEarthPosition().longitude, 6) + "/" + TileGeometry.tileY(host.getEarthPosition().latitude, 6) + ".png";
        // The future completes itself with null after 10 seconds, so held requests end even if the
        // finally block is never reached.
        CompletableFuture<Object> tiles = new CompletableFuture<>().completeOnTimeout(null, 10, TimeUnit.SECONDS);
        Network.client = client.newBuilder().addInterceptor(chain -> {
            String path = chain.request().url().encodedPath();
            // Every tile request except the weather one blocks in join(); the test then checks
            // that loaded weather hides the progress bar while tiles are still loading.
            if (path.startsWith("/radar/tile/") && !path.endsWith(weatherTile)) {
                tiles.join();
            }
            return chain.proceed(chain.request());
        }).build();
        try {
            RadarFragment fragment = start(null);
            waitFor(() -> (Boolean) fragment.radarController.getWeatherLoaded().getValue());
            assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        } finally {
            // Releases the held tile requests so they don't outlive the test.
            tiles.complete(null);
        }
    }

    @Test
    public void tapOnAFailedTileRetriesIt() throws InterruptedException {
        // Going offline before loading leaves the HOME tile in the error state.
        goOffline();
        RadarFragment fragment = loaded(null);
        Tile tile = fragment.tileOverlayController.findTile(HOME, WORLD);
        assertEquals(TileState.STATE_ERROR, tile.getState());
        offline = false;
        View map = activity.findViewById(R.id.map_toch_intercept_view);
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the map's centre make the tap that retries the failed
        // tile.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() / 2f, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));
        waitFor(() -> tile.getState() == TileState.STATE_LOADED);
    }

    @Test
    public void weatherThatFailsIsLoadedAgainFromTheTimeLine() throws InterruptedException {
        goOffline();
        RadarFragment fragment = loaded(null);
        TimeLineSeekBar timeLine = fragment.timeControlBar.getTimeLineSeekBar();
        waitFor(() -> timeLine.getState() == TimeLineSeekBar.State.ERROR_LOADING_WEATHER);
        offline = false;
        // Clicking child 2 of the time line while it is in ERROR_LOADING_WEATHER loads the weather
        // again.
        timeLine.getChildAt(2).performClick();
        waitFor(() -> (Boolean) fragment.radarController.getWeatherLoaded().getValue());
        assertEquals(TimeLineSeekBar.State.LOADED, timeLine.getState());
    }

    @Test
    public void withoutTheFullVersionGetFullVersionStartsTheUnlockFlowAndPlayIsHidden() {
        start(null);
        TextView buy = activity.findViewById(R.id.buy_button);
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertEquals("Get Full Version", buy.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.top_button).getVisibility());
        // A one-element array lets the lambda increment a counter; the click must fire exactly one
        // change event.
        int[] reads = new int[1];
        licence().onChange.add(event -> reads[0]++);
        buy.performClick();
        assertEquals(1, reads[0]);
        // After the unlock flow starts, the version is still not full and play stays hidden.
        assertFalse(SettingsHolder.instance.isFullVersion());
        assertSame(View.GONE, activity.findViewById(R.id.top_button).getVisibility());
    }
}
