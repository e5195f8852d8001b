/*
 * Robolectric tests that start MainActivity as a tablet and check the HUD that
 * TabletScreenController builds: the order of its children, the four buttons reaching reload, the
 * landscape organizer and the overflow menu, its layout by stage size and DPI scale, the slide of
 * buttons and side bar, and a new layout after an options change. A last test runs as a TV and
 * checks the root's location-missing note. Every test follows the same order: @Before sets the
 * device flags and loads the model, start() builds the activity, and @After puts the flags back.
 */
package yo.tv.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yo.host.ui.landscape.LandscapeOrganizerTest.waitFor;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import lib.android.DeviceInfo;
import rs.lib.Landscape;
import rs.lib.gl.ui.FlowContainer;
import rs.lib.mp.astro.EarthPosition;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.Point;
import rs.lib.mp.display.Renderer;
import rs.lib.mp.display.Stage;
import yo.activity.MainActivity;
import yo.activity.MainFragment;
import yo.app.App;
import yo.app.R;
import yo.app.view.screen.HudContainer;
import yo.app.view.screen.ScreenController;
import yo.host.AppHost;
import yo.host.ui.landscape.LandscapeOrganizerActivity;
import yo.lib.model.repository.Options;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;
import yo.lib.mp.model.location.LocationManager;
import yo.lib.mp.model.location.StationInfo;
import yo.tv.TvRootFragment;

/**
 * The xhdpi tablet qualifiers give a DPI scale of 2, which is why the hidden button offset here
 * matches the scale-2 case of layOut; the TV test overrides them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-xhdpi")
public class TabletScreenControllerTest {
    private ActivityController<MainActivity> controller;
    private final boolean wasTv = DeviceInfo.isTv;
    private final boolean wasTablet = DeviceInfo.isTablet;

    /** The device kind is read once per process; each test says which device it runs on. */
    @Before
    public void loadModelOnATablet() {
        DeviceInfo.isTv = false;
        DeviceInfo.isTablet = true;
        // Idling the main looper runs the work that loading posts, so the home id is set on a
        // loaded location manager.
        AppHost.getInstance().loadModel(null);
        shadowOf(Looper.getMainLooper()).idle();
        // Same id as the LocationInfo that the first test puts in the collection, so the home
        // resolves to that place.
        AppHost.getInstance().getModel().getLocationManager().setHomeId("gn:5128581");
    }

    @After
    public void restoreDevice() {
        DeviceInfo.isTv = wasTv;
        DeviceInfo.isTablet = wasTablet;
    }

    /**
     * setup() takes the activity through create, start and resume. On a TV the current fragment is
     * a TvRootFragment that holds the MainFragment in R.id.tv_content; the cast fails if neither
     * is found.
     */
    private App start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = controller.get().getCurrentFragment();
        if (fragment instanceof TvRootFragment) {
            fragment = fragment.getChildFragmentManager().findFragmentById(R.id.tv_content);
        }
        return ((MainFragment) fragment).app;
    }

    /**
     * The button row is one of the unnamed children, so it is found by type; the first
     * FlowContainer wins.
     */
    private static FlowContainer buttons(ScreenController screen) {
        for (DisplayObject child : screen.hudContainer.getChildren()) {
            if (child instanceof FlowContainer) {
                return (FlowContainer) child;
            }
        }
        throw new AssertionError("no buttons");
    }

    /**
     * Converting (2, 2) from the target's local space puts the touch just inside its top-left
     * corner. Down and up share a time and place so they read as a tap, and idling afterwards runs
     * any handler they posted.
     */
    private static void tap(App app, DisplayObject target) {
        Point p = target.localToGlobal(new Point(2, 2), new Point());
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, p.x, p.y, 0);
            app.surface.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabletBuildsTheHudAndItsButtonsReachTheirListeners() throws InterruptedException {
        // The home's station reports partly cloudy skies.
        LocationInfo place = new LocationInfo("gn:5128581", new EarthPosition(40.71, -74.01));
        // The station is attached before start() so the app loads this place's weather through it.
        place.setStationInfo(new StationInfo("metar:KNYC", null, null));
        LocationInfoCollection.put(place);
        App app = start();
        ScreenController screen = app.screenController;
        assertTrue(screen instanceof TabletScreenController);
        HudContainer hud = screen.hudContainer;
        assertEquals("hud", hud.name);
        List<String> names = new ArrayList<>();
        for (DisplayObject child : hud.getChildren()) {
            names.add(child.name);
        }
        // List.of rejects null elements, so unnamed children are compared as "-".
        assertEquals(List.of("inspector", "-", "timeBar", "forecastPanel", "-", "timeIndicator", "infoBar", "sideBar"),
                names.stream().map(n -> n == null ? "-" : n).toList());
        FlowContainer buttons = buttons(screen);
        // The test taps index 0 (landscape organizer), 1 (reload) and 3 (overflow menu).
        assertEquals(4, buttons.getChildren().size());

        // The buttons start hidden off the left edge (x = -288 in the slide test), so a click on
        // the surface slides them in before they can be tapped.
        app.surface.performClick();
        // The weather loaded at start; Reload loads it again.
        waitFor(() -> clouds(app) != null);
        // Clearing clouds lets the next wait prove that Reload filled them in again.
        app.mainController.getContext().getModel().getMomentModel().getWeather().getCurrent().getClouds().setValue(null);
        tap(app, buttons.getChildren().get(1));
        waitFor(() -> clouds(app) != null);
        assertEquals("partlyCloudy", clouds(app));

        tap(app, buttons.getChildren().get(0));
        // getNextStartedActivity consumes the recorded intent, so this checks the start that this
        // tap made.
        assertEquals(LandscapeOrganizerActivity.class.getName(),
                shadowOf(app.activity).getNextStartedActivity().getComponent().getClassName());
        tap(app, buttons.getChildren().get(3));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        assertNotNull(menu.getContentView().findViewById(R.id.overflow_menu_list));
    }

    /**
     * Null until the current weather has loaded, which is what the waits poll on.
     */
    private static String clouds(App app) {
        return app.mainController.getContext().getModel().getMomentModel().getWeather().getCurrent().getClouds().getValue();
    }

    /** Lays a new screen out on a stage of the landscape's width and 600 high at this scale. */
    private static TabletScreenController layOut(App app, float scale, int width) {
        Landscape.width = width;
        Landscape.height = 600;
        Stage stage = new Stage(new Renderer());
        stage.getUiManager().setDpiScale(scale);
        TabletScreenController screen = new TabletScreenController(app);
        stage.addChild(screen);
        stage.getRenderer().setSize(width, 600);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Returns null when no child has the name, so a renamed child fails these asserts with a
     * NullPointerException.
     */
    private static DisplayObject child(ScreenController screen, String name) {
        return screen.hudContainer.getChildByNameOrNull(name);
    }

    /**
     * Traced from the numbers: the x margin is max(8 × scale, 2.5% of width), the y margin is
     * max(8 × scale, 2.5% of 600), and the forecast is 80 × scale high and spans the width minus
     * both x margins (1000 − 2 × 25 = 950).
     */
    @Test
    public void layoutPlacesTheHudByStageSizeAndDpiScale() {
        App app = start();
        // Scale 2, width 1000: margins max(16, 25) = 25 and max(16, 15) = 16, forecast 160 high.
        TabletScreenController screen = layOut(app, 2, 1000);
        DisplayObject forecast = child(screen, "forecastPanel");
        assertEquals(25, forecast.getX(), 0);
        assertEquals(16, forecast.getY(), 0);
        assertEquals(160, forecast.getHeight(), 0);
        assertEquals(950, forecast.getWidth(), 0);
        // The time bar starts right under the forecast: 16 + 160.
        assertEquals(176, child(screen, "timeBar").getY(), 0);
        // The info bar is a gap below the forecast (160) and the time bar (80): 16 + 240 + 16.
        assertEquals(272, child(screen, "infoBar").getY(), 0);
        assertEquals(450, child(screen, "infoBar").getWidth(), 0);
        // Hidden buttons: 3 icons of 64, one of 48 and 3 gaps of 16 off the left edge, below the time indicator.
        assertEquals(-288, buttons(screen).getX(), 0);
        assertEquals(272 + 106 + 16 + 80 + 16, buttons(screen).getY(), 0);
        // The HUD ends a gap below its lowest bar, the side bar.
        DisplayObject sideBar = child(screen, "sideBar");
        assertEquals(sideBar.getY() + sideBar.getHeight() + 16, screen.hudContainer.getHeight(), 0);

        // Scale 1, width 400: margins max(8, 10) = 10 and max(8, 15) = 15, forecast 80 high.
        screen = layOut(app, 1, 400);
        forecast = child(screen, "forecastPanel");
        assertEquals(10, forecast.getX(), 0);
        assertEquals(15, forecast.getY(), 0);
        assertEquals(80, forecast.getHeight(), 0);
        // At scale 1 the time bar is 40 high, half of the 80 at scale 2, so the info bar sits at
        // 15 + 80 + 40 + 8 = 143.
        assertEquals(15 + 80 + 40 + 8, child(screen, "infoBar").getY(), 0);
        assertEquals(-(3 * 64 + 48 + 3 * 8), buttons(screen).getX(), 0);
    }

    /**
     * The margin is 2.5% of the landscape width, truncated to int. Each click on the surface
     * toggles the buttons and side bar between hidden and shown.
     */
    @Test
    public void aTapSlidesTheButtonsAndTheSideBarInAndOut() {
        App app = start();
        ScreenController screen = app.screenController;
        int margin = (int) (Landscape.width * 0.025f);
        DisplayObject sideBar = child(screen, "sideBar");
        assertEquals(-288, buttons(screen).getX(), 0);
        app.surface.performClick();
        assertEquals(margin, buttons(screen).getX(), 0);
        assertEquals(margin, sideBar.getX(), 0);
        screen.onSlideChanged(0.5f);
        // At slide 0.5 the buttons sit halfway between hidden and shown; with a margin of 25 that
        // is (25 − 288) / 2 = −131.5.
        assertEquals((margin - 288) / 2f, buttons(screen).getX(), 0.01);
        app.surface.performClick();
        assertEquals(-288, buttons(screen).getX(), 0);
        // The hidden side bar sits at −(48 + 4) × 2 = −104, its width plus a gap at scale 2.
        assertEquals(-(48 + 4) * 2, sideBar.getX(), 0);
    }

    @Test
    public void anOpenHudKeepsItsButtonsShownAndAnOptionsChangeLaysItOutAgain() throws Exception {
        // With hud.open set before start, the buttons start shown and a click leaves them in
        // place.
        Options.getRead().getJson().put("hud", new JSONObject().put("open", true));
        try {
            App app = start();
            ScreenController screen = app.screenController;
            int margin = (int) (Landscape.width * 0.025f);
            assertEquals(margin, buttons(screen).getX(), 0);
            app.surface.performClick();
            assertEquals(margin, buttons(screen).getX(), 0);

            Options.getRead().getJson().getJSONObject("hud").put("forecastPanel", false);
            // invalidate() and the idle that follows make the screen lay out again from the
            // changed options.
            Options.getRead().invalidate();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(child(screen, "forecastPanel").isVisible());
            // With the forecast panel hidden, the time bar moves up to the top margin: 2.5% of the
            // landscape height.
            assertEquals((int) (Landscape.height * 0.025f), child(screen, "timeBar").getY(), 0);
        } finally {
            // Removing the whole hud object keeps later tests from starting with an open HUD.
            Options.getRead().getJson().remove("hud");
        }
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-television-xhdpi")
    public void tvRootHearsWhetherTheLocationIsMissingAsTheScreenAppears() {
        // Set after @Before, these flags make start() build the TV root.
        DeviceInfo.isTv = true;
        DeviceInfo.isTablet = false;
        start();
        View note = controller.get().findViewById(R.id.location_missing);
        assertEquals(View.GONE, note.getVisibility());
        LocationManager locations = AppHost.getInstance().getModel().getLocationManager();
        String selected = locations.getSelectedId();
        // With no location selected, the root shows its note only when it next resumes, which is
        // why each check follows pause().resume().
        locations.selectLocation(null, false);
        try {
            controller.pause().resume();
            assertEquals(View.VISIBLE, note.getVisibility());
        } finally {
            // Restored in finally so a failed assert still leaves the selection for the last check
            // and for later tests.
            locations.selectLocation(selected, false);
        }
        controller.pause().resume();
        assertEquals(View.GONE, note.getVisibility());
    }
}
