/*
 * Robolectric tests of the location onboarding shown when MainActivity starts without a home
 * location. Each test loads the model first, then start builds the activity; waitFor and shows
 * poll the main looper in real time because the IP location comes from the network. The flow moves
 * through LocationExplanationFragment, a permission request with code 22, IpLocationPromptFragment
 * while waiting for a device fix, LocationConfirmationFragment offering the IP location, and
 * finally MainFragment. device and fix feed GPS fixes to the platform's location service, separate
 * from the app's LocationManager held in locations.
 */
package yo.activity.location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import app.lib.host.config.SettingsHolder;
import lib.android.DeviceInfo;
import rs.lib.mp.net.ServerSettings;
import yo.activity.MainActivity;
import yo.activity.MainFragment;
import yo.app.R;
import yo.host.AppHost;
import yo.lib.mp.model.location.LocationManager;
import yo.lib.permission.LocationPermissions;
import yo.location.ui.mp.search.LocationSearchActivity;

/** The location onboarding on a first start, with the device's and the IP location from the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LocationOnboardingTest {
    /**
     * The Robolectric application, used for granting permissions and reaching the platform
     * location service.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private LocationManager locations;
    private MainActivity activity;

    @Before
    public void loadModel() {
        AppHost.getInstance().loadModel(null);
        shadowOf(Looper.getMainLooper()).idle();
        locations = AppHost.getInstance().getModel().getLocationManager();
    }

    /** Runs the main looper, without moving its clock, until the condition holds (network answers come in real time). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds with a 10 ms sleep, about 5 s of real time; the final assert fails
        // the test if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The controller is kept so a configuration change can be applied to the running activity.
     */
    private ActivityController<MainActivity> controller;

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void shows(Class<?> screen) throws InterruptedException {
        waitFor(() -> screen.isInstance(activity.getCurrentFragment()));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ShadowLocationManager device() {
        // The platform's LocationManager, fully qualified to keep it apart from the app's class of
        // the same simple name.
        return shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    private static Location fix(double latitude, double longitude) {
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix gets the current time so it counts as recent.
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    @Test
    public void geoLocationFoundBecomesTheHomeThatFollowsTheDevice() throws InterruptedException {
        // Granting before start lets the activity use the device location without asking first.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        device().simulateLocation(fix(40.73, -73.99));
        shows(MainFragment.class);
        assertEquals("gn:5128581", locations.getHomeId());
        // The selected id is the HOME_ID marker rather than the concrete id, so the selection
        // follows whatever the home becomes.
        assertEquals(LocationManager.HOME_ID, locations.getSelectedId());
        assertTrue(SettingsHolder.locationInfo.isGeoLocationEnabled());
    }

    /** Geo detection gives nothing within its 5 s; the IP location is then offered. */
    private void geoFailsAndIpIsOffered() throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        // The explanation screen stays up while geo detection is running.
        assertTrue(activity.getCurrentFragment() instanceof LocationExplanationFragment);
        waitFor(() -> locations.getLastIpLocation() != null);
        // Advances the looper clock by 5 s with no fix simulated, letting geo detection give up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        shows(LocationConfirmationFragment.class);
        assertEquals("New York", text(R.id.top_text));
        assertEquals("Is this your location?", text(R.id.bottom_text));
    }

    @Test
    public void geoFailsIpSucceedsAndYesMakesTheIpLocationTheHome() throws InterruptedException {
        geoFailsAndIpIsOffered();
        // The right button accepts the offered IP location.
        activity.findViewById(R.id.right_button).performClick();
        assertTrue(activity.getCurrentFragment() instanceof MainFragment);
        assertEquals("gn:5128581", locations.getHomeId());
        assertEquals(LocationManager.HOME_ID, locations.getSelectedId());
        assertEquals("New York", AppHost.getInstance().getModel().getLocationInfo().getName());
        // The home came from the IP lookup, so geo location stays off.
        assertFalse(SettingsHolder.locationInfo.isGeoLocationEnabled());
        // Once onboarding is over, its controller no longer consumes the back press.
        assertFalse(activity.getLocationOnboardingController().onBackPressed());
    }

    @Test
    public void noOnTheIpLocationOpensTheInitialHomeSearchWhosePickIsTheHomeOfTheMainScreen() throws InterruptedException {
        geoFailsAndIpIsOffered();
        // The left button declines: the main screen shows with no home, and a location search is
        // started with the initial_home_search extra.
        activity.findViewById(R.id.left_button).performClick();
        assertTrue(activity.getCurrentFragment() instanceof MainFragment);
        assertNull(locations.getHomeId());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("initial_home_search", false));
        // The search activity is built from the very intent that was started.
        LocationSearchActivity search = Robolectric.buildActivity(LocationSearchActivity.class, started).setup().get();
        ((TextView) search.findViewById(R.id.search_query)).setText("Par");
        // Child index 4 of search_view_root is taken as the result list, so a change in that
        // layout's child order breaks this lookup.
        RecyclerView list = (RecyclerView) ((ViewGroup) search.findViewById(R.id.search_view_root)).getChildAt(4);
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // Picking the first result finishes the search; the pick becomes the home and reaches the
        // landscape context of the main screen.
        waitFor(search::isFinishing);
        assertEquals("gn:2988507", locations.getHomeId());
        assertEquals("Paris", ((MainFragment) activity.getCurrentFragment()).app.landscapeHost.getContext().getLocation().getInfo().getName());
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-television-xhdpi")
    public void aTvWithNoHomeShowsTheLocationMissingNote() throws InterruptedException {
        boolean wasTv = DeviceInfo.isTv;
        // DeviceInfo.isTv is static, so it is saved and restored in finally to keep later tests
        // unaffected.
        DeviceInfo.isTv = true;
        try {
            geoFailsAndIpIsOffered();
            activity.findViewById(R.id.left_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // On a TV, declining the IP location with no home shows the location-missing note.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.location_missing).getVisibility());
        } finally {
            DeviceInfo.isTv = wasTv;
        }
    }

    @Test
    public void nextAsksForTheLocationPermissionAndAGrantFindsTheDeviceLocation() throws InterruptedException {
        start();
        assertEquals("Next", text(R.id.button));
        activity.findViewById(R.id.button).performClick();
        // Next asks for the location permissions with request code 22.
        assertEquals(22, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(LocationPermissions.getPermissions(), shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(22, LocationPermissions.getPermissions(),
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // After the grant, the IP prompt shows while the device location is awaited.
        assertTrue(activity.getCurrentFragment() instanceof IpLocationPromptFragment);
        shadowOf(Looper.getMainLooper()).idle();
        device().simulateLocation(fix(40.73, -73.99));
        shows(MainFragment.class);
        assertEquals("gn:5128581", locations.getHomeId());
        assertTrue(SettingsHolder.locationInfo.isGeoLocationEnabled());
    }

    @Test
    public void backOnTheExplanationAsksLikeNextAndADenialOffersTheIpLocation() throws InterruptedException {
        start();
        waitFor(() -> locations.getLastIpLocation() != null);
        assertTrue(activity.getCurrentFragment() instanceof LocationExplanationFragment);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // In landscape the explanation screen hides its image.
        controller.configurationChange(landscape);
        assertEquals(View.GONE, activity.findViewById(R.id.image).getVisibility());
        // Back on the explanation does not leave it but asks for the permission, like Next.
        activity.onBackPressed();
        assertTrue(activity.getCurrentFragment() instanceof LocationExplanationFragment);
        assertEquals(22, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(22, LocationPermissions.getPermissions(),
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // A denial moves straight to the confirmation of the IP location found earlier.
        assertTrue(activity.getCurrentFragment() instanceof LocationConfirmationFragment);
        assertEquals("New York", text(R.id.top_text));
    }

    @Test
    public void backOnTheIpPromptOffersTheIpLocationFound() throws InterruptedException {
        start();
        waitFor(() -> locations.getLastIpLocation() != null);
        activity.findViewById(R.id.button).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(22, LocationPermissions.getPermissions(),
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.getCurrentFragment() instanceof IpLocationPromptFragment);
        assertTrue(SettingsHolder.locationInfo.isGeoLocationEnabled());
        activity.onBackPressed();
        // Back on the IP prompt offers the IP location already found.
        assertTrue(activity.getCurrentFragment() instanceof LocationConfirmationFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // 6 s later, past the 5 s geo timeout, the confirmation is still showing, so no timer
        // replaces it.
        assertTrue(activity.getCurrentFragment() instanceof LocationConfirmationFragment);
    }

    @Test
    public void backOnTheIpPromptWithoutIpLocationEndsTheOnboardingForGood() throws InterruptedException {
        String server = ServerSettings.baseUrl;
        // Points the server at a closed local port so the IP lookup fails; the finally block
        // restores the address.
        ServerSettings.baseUrl = "http://127.0.0.1:1";
        try {
            start();
            activity.findViewById(R.id.button).performClick();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            activity.onRequestPermissionsResult(22, LocationPermissions.getPermissions(), new int[]{PackageManager.PERMISSION_GRANTED});
            assertTrue(activity.getCurrentFragment() instanceof IpLocationPromptFragment);
            activity.onBackPressed();
        } finally {
            ServerSettings.baseUrl = server;
        }
        // With no IP location, back on the prompt ends onboarding and shows the main screen.
        assertTrue(activity.getCurrentFragment() instanceof MainFragment);
        locations.setGeoLocationEnabled(false);
        device().simulateLocation(fix(40.73, -73.99));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // With geo turned off, a device fix and 6 s of looper time still leave no home, so
        // onboarding does not resume.
        assertNull(locations.getHomeId());
    }
}
