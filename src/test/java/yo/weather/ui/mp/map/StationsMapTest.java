/*
 * Robolectric tests that open StationsMapActivity for a location id through the current-weather
 * intent and drive it as a user would. open() fixes the clock with a time shift, starts the
 * activity and waits until the view model's station list loads. The tests then check the markers
 * and their day or night icon, the bottom sheet opened by a marker tap and closed by a map tap or
 * Back, the station returned on Select, a premium station held back until a purchase, and the
 * station's weather or error in the sheet. @Before loads the app model first; @After clears the
 * time shift.
 */
package yo.weather.ui.mp.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.lib.host.config.LicenseManager;
import app.lib.host.config.SettingsHolder;
import base.android.ui.graphics.BitmapUtils;
import core.app.weather.ui.WeatherIntents;
import rs.lib.mp.astro.EarthPosition;
import rs.lib.mp.map.MapView;
import rs.lib.mp.map.Marker;
import rs.lib.mp.map.PlainMapView;
import rs.lib.mp.map.ScreenPoint;
import rs.lib.mp.time.TimeUtil;
import rs.lib.mp.units.UnitManager;
import yo.host.AppHost;
import yo.lib.gl.ui.weather.WeatherIcon;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;
import yo.weather.ui.mp.R;
import yo.weather.ui.mp.stations.Station;
import yo.weather.ui.mp.stations.StationsMapViewModel;

/** The stations map as the weather properties open it: markers, the station sheet, the returned station, the station weather. */
@RunWith(RobolectricTestRunner.class)
public class StationsMapTest {
    /**
     * At the location's longitude of about −74, DAY is local noon in June and NIGHT is local
     * midnight in January.
     */
    private static final String DAY = "2024-06-21T16:00:00Z";
    private static final String NIGHT = "2024-01-15T05:00:00Z";
    private ActivityController<StationsMapActivity> controller;
    private StationsMapActivity activity;
    private StationsMapViewModel model;
    private MapView map;

    /**
     * Idles the main looper and sleeps 10 ms up to 500 times (about 5 s), then asserts, so a
     * condition that never holds fails the test instead of hanging it.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the map of a location in New York at the time given and waits for its stations. */
    private void open(String time) throws InterruptedException {
        // Put before the activity starts, so the intent's id resolves to these coordinates.
        LocationInfoCollection.put(new LocationInfo("2459115", new EarthPosition(40.7128, -74.006)));
        // The shift is the target instant minus now, so TimeUtil's current time reads as the
        // target.
        TimeUtil.setTimeShift(Instant.parse(time).toEpochMilli() - System.currentTimeMillis());
        controller = Robolectric.buildActivity(StationsMapActivity.class, WeatherIntents.createCurrentIntent("2459115")).setup();
        activity = controller.get();
        waitFor(() -> activity.getCurrentFragment() != null);
        model = ViewModelProviders.of(activity).get(StationsMapViewModel.class);
        // Waits for success as well as a value, since a loading resource is already non-null.
        waitFor(() -> model.getStationsLiveData().getValue() != null && model.getStationsLiveData().getValue().isSuccess());
        map = ((PlainMapView) activity.findViewById(R.id.map_view)).getMap();
    }

    /**
     * Looks the id up in the loaded list; a missing id fails with an AssertionError that names it.
     */
    private Station station(String id) {
        for (Station s : model.getStationsLiveData().getValue().getData()) {
            if (s.getId().equals(id)) {
                return s;
            }
        }
        throw new AssertionError(id);
    }

    private Marker markerAt(Station station) {
        // Projects the station to a screen point and asks the map for the marker there, failing if
        // there is none.
        Marker marker = map.findMarker(map.getMapProjection().toScreenLocation(new rs.lib.mp.map.LatLng(station.getLatitude(), station.getLongitude())));
        assertNotNull(marker);
        return marker;
    }

    private void tapStation(String id) throws InterruptedException {
        ScreenPoint at = map.getMapProjection().toScreenLocation(new rs.lib.mp.map.LatLng(station(id).getLatitude(), station(id).getLongitude()));
        // The tap lands 2 pixels above the station's projected point; idling runs the sheet and
        // marker changes that the tap posts.
        map.tap(new ScreenPoint(at.x, at.y - 2));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int sheetState() {
        return BottomSheetBehavior.from(activity.findViewById(R.id.station_description_container)).getState();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The app's model loads first, as it sets the time shift from the options when it has loaded. */
    @Before
    public void loadModel() throws InterruptedException {
        AppHost.getInstance().loadModel(null);
        waitFor(() -> AppHost.getInstance().isModelFinished());
    }

    @After
    public void tearDown() {
        TimeUtil.setTimeShift(0);
    }

    @Test
    public void stationsAroundTheLocationShowAsMarkersWithDayOrNightIcons() throws InterruptedException {
        // Reference icons for sameAs: every station's marker must match the day icon at DAY and
        // the night icon at NIGHT.
        Bitmap day = BitmapUtils.load(org.robolectric.RuntimeEnvironment.getApplication(), R.drawable.station_marker);
        Bitmap night = BitmapUtils.load(org.robolectric.RuntimeEnvironment.getApplication(), R.drawable.night_station_marker);
        for (String time : new String[] {DAY, NIGHT}) {
            open(time);
            List<Station> stations = model.getStationsLiveData().getValue().getData();
            assertEquals(8, stations.size());
            // One marker more than the stations: the highlight marker, which the next test takes
            // as the last in the list.
            assertEquals(1 + stations.size(), map.getMarkers().size());
            for (Station s : stations) {
                assertTrue(markerAt(s).getIcon().sameAs(time.equals(DAY) ? day : night));
            }
            // Destroying the activity lets the next loop pass open a fresh one at the other time.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void markerClickOpensTheStationSheetAndMapClickOrBackClosesIt() throws InterruptedException {
        open(DAY);
        // The station's own marker is kept so the test can check that it hides while the highlight
        // shows.
        Marker normal = markerAt(station("metar:KLGA"));
        tapStation("metar:KLGA");
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheetState());
        assertEquals("New York Laguardia (US)", text(R.id.station_name));
        assertTrue(text(R.id.station_info).startsWith("KLGA, Official station, "));
        assertEquals("Select", text(R.id.select_button));
        assertNotNull(activity.findViewById(R.id.temperature));
        Marker highlight = map.getMarkers().get(map.getMarkers().size() - 1);
        assertFalse(normal.isVisible());
        assertTrue(highlight.isVisible());

        // (5, 5) is taken as a point with no marker, so the tap counts as a map click, which
        // collapses the sheet and removes the temperature view.
        map.tap(new ScreenPoint(5, 5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState());
        assertNull(activity.findViewById(R.id.temperature));
        assertTrue(normal.isVisible());
        assertFalse(highlight.isVisible());

        tapStation("metar:KLGA");
        // With the sheet open, Back only collapses it; the second Back finishes the activity.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selectReturnsTheStationAndAPremiumOneOpensOnlyOnceUnlocked() throws InterruptedException {
        open(DAY);
        tapStation("metar:KLGA");
        activity.findViewById(R.id.select_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The chosen station's id comes back under "station_id" with RESULT_OK.
        assertEquals("metar:KLGA", shadowOf(activity).getResultIntent().getStringExtra("station_id"));

        LicenseManager licence = SettingsHolder.instance.getLicenseManager();
        List<Object> licenceReads = new ArrayList<>();
        // Every licence change is recorded, so the count shows how often the licence was read
        // again.
        licence.onChange.add(licenceReads::add);
        open(DAY);
        tapStation("pws:KNYBROOK42");
        activity.findViewById(R.id.select_button).performClick();
        int markers = map.getMarkers().size();
        // This lifecycle cycle plays the return to the map. Nothing has been bought, so the map
        // keeps its marker count, the licence changes once and the activity stays open.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(markers, map.getMarkers().size());
        assertEquals(1, licenceReads.size());
        assertFalse(activity.isFinishing());
        try {
            // With "unlimited" among the purchases, Select followed by the same cycle unlocks the
            // station and returns it.
            licence.billingService.purchases.add("unlimited");
            activity.findViewById(R.id.select_button).performClick();
            controller.pause().stop().restart().start().resume();
            assertTrue(licence.isUnlimited());
            assertEquals("pws:KNYBROOK42", shadowOf(activity).getResultIntent().getStringExtra("station_id"));
            assertTrue(activity.isFinishing());
        } finally {
            // Clearing the purchases and restarting the licence manager sends later tests back to
            // an unpaid licence.
            licence.billingService.purchases.clear();
            licence.start();
        }
    }

    @Test
    public void theSheetShowsTheStationWeatherOrAnError() throws InterruptedException {
        // Metric units make the sheet read "21°"; the finally block sets them back to null.
        UnitManager.setUnitSystem("metric");
        try {
            open(DAY);
            tapStation("metar:KNYC");
            waitFor(() -> model.getWeatherLiveData().getValue() != null && model.getWeatherLiveData().getValue().isSuccess());
            assertEquals("21°", text(R.id.temperature));
            assertEquals(WeatherIcon.PARTLY_CLOUDY, model.getWeatherLiveData().getValue().getData().getIcon());
            tapStation("metar:KTEB");
            // KTEB's weather fails, so the resource holds no data and the sheet's temperature
            // reads "Error".
            waitFor(() -> model.getWeatherLiveData().getValue().isError());
            assertNull(model.getWeatherLiveData().getValue().getData());
            assertEquals("Error", text(R.id.temperature));
        } finally {
            UnitManager.setUnitSystem(null);
        }
    }
}
