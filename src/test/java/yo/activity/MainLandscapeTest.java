/*
 * Robolectric tests that start the main activity with a chosen landscape. They check how the
 * landscape follows the home location's weather, landscape and season settings, and the activity's
 * pause, resume and destroy. start() loads the host model, makes the field home the home location
 * with a weather station, then builds the activity and returns the app held by its current main
 * fragment. Tests wait with waitFor on loads that finish later. tearDown resets the time shift and
 * destroys the screen unless the test already has.
 */
package yo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yo.activity.MainMenusTest.menuList;
import static yo.activity.MainMenusTest.tap;
import static yo.activity.MainMenusTest.titles;
import static yo.host.ui.landscape.LandscapeOrganizerTest.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import java.time.Instant;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import app.core.net.DownloadLock;
import app.lib.host.config.SettingsHolder;
import app.titanic.OceanLandscape;
import app.ui.context.LandscapeContext;
import rs.lib.mp.astro.EarthPosition;
import rs.lib.mp.time.TimeUtil;
import yo.app.App;
import yo.app.R;
import yo.host.AppHost;
import yo.host.model.HostModel;
import yo.host.ui.landscape.LandscapeOrganizerController;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.NativeLandscapeRegistry;
import yo.lib.gl.stage.landscape.parts.SpriteTreeSeasonBook;
import yo.lib.model.repository.Options;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;
import yo.lib.mp.model.location.LocationManager;
import yo.lib.mp.model.location.StationInfo;

/** The main screen's landscape with the home's weather and season, and with the screen's life. */
@RunWith(RobolectricTestRunner.class)
public class MainLandscapeTest {
    /**
     * Shared by each test's steps: start() gives it a station and makes it the home, and tests
     * change its landscape or season id on it directly.
     */
    private final LocationInfo home = new LocationInfo("gn:5125771", new EarthPosition(40.78, -73.97));
    private ActivityController<MainActivity> screen;

    @After
    public void tearDown() {
        // Reset even in tests that never set it, so no shifted clock carries into the next test.
        TimeUtil.setTimeShift(0);
        // One test destroys the screen itself, so only a screen that is still alive is torn down
        // here.
        if (!screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
    }

    private App start(String landscapeId) throws InterruptedException {
        // Downloads that earlier tests' screens left on their loopers never finish; the next download would wait for them.
        ReflectionHelpers.<List<?>>getStaticField(DownloadLock.class, "tasks").clear();
        // The model must be loaded before the location manager is read below, so start() blocks
        // until the load task finishes.
        AppHost.getInstance().loadModel(null);
        waitFor(() -> AppHost.getInstance().getModelTask().isFinished());
        // The home gets a station before it is stored and made the home, so the first weather load
        // at start has a station to ask.
        home.setStationInfo(new StationInfo("metar:KNYC", null, null));
        LocationInfoCollection.put(home);
        AppHost.getInstance().getModel().getLocationManager().setHomeId(home.getId());
        // The extra chooses which landscape the screen starts with; setup() runs the activity
        // through to resumed.
        screen = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("selectedLandscapeId", landscapeId)).setup();
        return ((MainFragment) screen.get().getCurrentFragment()).app;
    }

    @Test
    public void theWeatherLoadsAtStartIntoTheContextAndTheOceanLifeHidesInDecember() throws Exception {
        // The shift is the gap from now to a December noon, so the time read through TimeUtil
        // lands in December for this test.
        TimeUtil.setTimeShift(Instant.parse("2025-12-03T12:00:00Z").toEpochMilli() - TimeUtil.now());
        App app = start(NativeLandscapeRegistry.OCEAN);
        LandscapeContext context = app.landscapeHost.getContext();
        // Waits for the exact temperature the test expects from the home's station, compared with
        // float equality.
        waitFor(() -> context.getTemperature() == 21.4f);
        assertEquals(4.1f, context.getWindSpeed(), 0);
        OceanLandscape ocean = (OceanLandscape) app.landscapeHost.getLandscape();
        waitFor(() -> ocean.getOceanLifePart().isAttached);
        // Only the life part's own container is hidden; the next assertion checks that its parent,
        // the attached part, still shows.
        assertFalse(ocean.getOceanLifePart().getContainer().isVisible());
        assertTrue("the context reaches a part once attached: land and its water show", ocean.getOceanLifePart().getContainer().getParent().isVisible());
    }

    @Test
    public void aNewHomeWhileTheHomeIsSelectedBringsItsWeatherOrNone() throws Exception {
        App app = start(NativeLandscapeRegistry.WINTER);
        LandscapeContext context = app.landscapeHost.getContext();
        waitFor(() -> context.getTemperature() == 21.4f);
        LocationInfo noStation = new LocationInfo("s:nostation", new EarthPosition(48.85, 2.35));
        LocationInfoCollection.put(noStation);
        // Making a location without a station the home and idling must drop the old weather: the
        // temperature becomes NaN and the moment model's current clouds value becomes null.
        app.locationManager.setHomeId(noStation.getId());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the old home's weather is dropped", Float.isNaN(context.getTemperature()));
        assertNull(app.mainController.getContext().getModel().getMomentModel().getWeather().getCurrent().getClouds().getValue());
        LocationInfo london = new LocationInfo("s:london", new EarthPosition(51.5, -0.13));
        london.setStationInfo(new StationInfo("metar:EGLL", null, null));
        LocationInfoCollection.put(london);
        app.locationManager.setHomeId(london.getId());
        // A new home with a station brings that station's temperature, and the context's location
        // becomes that home.
        waitFor(() -> context.getTemperature() == 14.2f);
        assertEquals(london.getId(), context.getLocation().getInfo().getId());
    }

    @Test
    public void aLandscapeChosenForTheLocationShowsOnReturn() throws Exception {
        App app = start(NativeLandscapeRegistry.WINTER);
        // The landscape id changes while the screen is paused and is checked right after resume
        // with no idle, so the switch happens within the resume call.
        screen.pause();
        home.setLandscapeId(NativeLandscapeRegistry.OCEAN);
        screen.resume();
        assertTrue(app.landscapeHost.getLandscape() instanceof OceanLandscape);
    }

    @Test
    public void aLandscapeChosenForEverywhereShowsHereAndIsKeptForTheNextStart() throws Exception {
        // Starts on winter, then hands the fragment an organizer result with the ocean id as data
        // and globalBinding true; the landscape is swapped within that call, before any idle.
        App app = start(NativeLandscapeRegistry.WINTER);
        ((MainFragment) screen.get().getCurrentFragment()).onActivityResult(LandscapeOrganizerController.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().setData(Uri.parse(NativeLandscapeRegistry.OCEAN)).putExtra("globalBinding", true));
        assertTrue(app.landscapeHost.getLandscape() instanceof OceanLandscape);
        shadowOf(Looper.getMainLooper()).idle();
        // A fresh entry under the home id replaces the home object, then options and a new host
        // model are loaded again, so the id resolved for the home must come from the stored
        // settings.
        LocationInfoCollection.put(new LocationInfo(home.getId(), null));
        Options.getRead().load();
        new HostModel().load();
        assertEquals(NativeLandscapeRegistry.OCEAN, SettingsHolder.getLandscapeResolver().resolveLandscapeId(LocationManager.HOME_ID));
    }

    @Test
    public void theSeasonOverrideLoadsItsSeasonBookAndAChangeOfItShowsOnResume() throws Exception {
        // Set before start, so the first season book load already uses the override.
        home.setSeasonId("summer");
        App app = start(NativeLandscapeRegistry.WINTER);
        // The first child of the land part is taken as the season book; the cast fails if it is
        // anything else.
        SpriteTreeSeasonBook book = (SpriteTreeSeasonBook) app.landscapeHost.getLandscape().getView().landPart.children.get(0);
        waitFor(() -> "summer".equals(book.getSeasonId()));
        home.setSeasonId("autumn");
        // A pause and resume alone must carry the changed season to the book.
        screen.pause().resume();
        waitFor(() -> "autumn".equals(book.getSeasonId()));
    }

    @Test
    public void theLandscapePlaysWhileTheScreenIsResumedAndIsUnloadedWithIt() throws Exception {
        App app = start(NativeLandscapeRegistry.WINTER);
        Landscape landscape = app.landscapeHost.getLandscape();
        // The landscape plays only while the screen is resumed; destroying the screen clears the
        // host's landscape and detaches it from its parent.
        screen.pause();
        assertFalse(landscape.isPlay());
        screen.resume();
        assertTrue(landscape.isPlay());
        screen.pause().stop().destroy();
        assertNull(app.landscapeHost.getLandscape());
        assertNull(landscape.getParent());
    }

    @Test
    public void surprisesOnTheOceanOfferTheTitanicWhichSetsOff() throws Exception {
        App app = start(NativeLandscapeRegistry.OCEAN);
        OceanLandscape ocean = (OceanLandscape) app.landscapeHost.getLandscape();
        waitFor(() -> ocean.getOceanLifePart().isAttached);
        // Opens the more menu and idles, so that the menu list exists before its surprise item is
        // clicked.
        screen.get().findViewById(R.id.more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        menuList().getRootView().findViewById(R.id.surprise).performClick();
        // The surprise dialog is the latest alert dialog. Its first row title is checked and that
        // row tapped, then the test waits for a child in the ocean life container whose name
        // starts with that title.
        ListView rows = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list);
        assertEquals("Titanic", titles(rows).get(0));
        tap(rows, "Titanic");
        waitFor(() -> ocean.getOceanLifePart().getContainer().getChildren().stream().anyMatch(d -> d.name.startsWith("Titanic")));
    }
}
