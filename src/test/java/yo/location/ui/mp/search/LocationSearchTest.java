/*
 * Drives the location search screen under Robolectric and checks its rows, dialogs, snackbar
 * actions, activity results and the saved location model. setUp loads the model, save() seeds
 * known places into the shared collection and id list, and start() builds the activity afterwards,
 * so seeding has to come before start(). The helpers walk the view tree to find the list, row
 * texts, row buttons and any view by exact text. touchCallback() reads the fragment's private drag
 * and swipe callback so tests can call onMove and onSwiped directly. Tests that replace the shared
 * Network.client put it back in a finally block.
 */
package yo.location.ui.mp.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yo.host.ui.landscape.LandscapeOrganizerTest.waitFor;
import static yo.location.LocationTesting.idle;
import static yo.location.LocationTesting.loadModel;
import static yo.location.LocationTesting.locations;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.lib.host.config.SettingsHolder;
import rs.lib.mp.astro.EarthPosition;
import rs.lib.mp.net.Network;
import yo.activity.MainActivity;
import yo.activity.MainFragment;
import yo.app.R;
import yo.host.model.HostModel;
import yo.lib.model.repository.Options;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;
import yo.lib.mp.model.location.LocationManager;
import yo.lib.mp.model.location.StationInfo;
import yo.location.ui.mp.properties.LocationPropertiesActivity;
import yo.location.ui.mp.properties.model.LocationPropertiesViewModel;
import yo.location.ui.mp.properties.model.LocationResult;
import yo.location.ui.mp.search.view.ItemTouchCallback;

@RunWith(RobolectricTestRunner.class)
public class LocationSearchTest {
    /**
     * Kept so a test can call recreate(); each start() replaces it.
     */
    private ActivityController<LocationSearchActivity> controller;
    /**
     * The activity held by controller; after controller.recreate() it must be read again, because
     * a new instance replaces it.
     */
    private LocationSearchActivity activity;

    @Before
    public void setUp() {
        // Runs before every test, so save() and the checks on locations() always have a loaded
        // model to work on.
        loadModel();
    }

    /** Saves places (the first as home) that the app already knows. */
    private static void save(String... idAndNames) {
        // Arguments are id and name pairs, so the loop steps by two and callers must pass an even
        // count. For example, save("s:home", "Home town", "s:a", "Alpha") registers two places and
        // appends their ids to the list in that order.
        for (int i = 0; i < idAndNames.length; i += 2) {
            // Every seeded place is at latitude 0 and longitude 0; the persistence test checks
            // this after reloading.
            LocationInfo info = new LocationInfo(idAndNames[i], new EarthPosition(0, 0));
            info.setName(idAndNames[i + 1]);
            LocationInfoCollection.put(info);
            // Ids are appended to whatever the list already holds, so their order here is the
            // order the screen shows.
            locations().getIds().add(idAndNames[i]);
        }
        // The first id becomes home; with no arguments idAndNames[0] throws.
        locations().setHomeId(idAndNames[0]);
    }

    private void start(Intent intent) {
        // setup() takes the activity through create, start and resume; idle() follows so work
        // queued during startup is handled before a test inspects the views.
        controller = Robolectric.buildActivity(LocationSearchActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    /**
     * Without extras the screen opens in its plain saved-locations mode; tests add is_picker_mode
     * or initial_home_search when they need another mode.
     */
    private Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), LocationSearchActivity.class);
    }

    /**
     * Looks only at the direct children of search_view_root and returns the first RecyclerView. It
     * throws instead of returning null, so a layout change fails the test at this call.
     */
    private RecyclerView list() {
        ViewGroup view = activity.findViewById(R.id.search_view_root);
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof RecyclerView) return (RecyclerView) view.getChildAt(i);
        }
        throw new AssertionError("no list");
    }

    private String row(int i) {
        // The index counts laid-out child views, not adapter positions. The text may span two
        // lines, as in "London\nEngland, United Kingdom".
        return ((TextView) ((ViewGroup) list().getChildAt(i)).getChildAt(0)).getText().toString();
    }

    /**
     * Clicks every direct child of the row whose text matches exactly. Each child is cast to
     * TextView, so a row that contains a view of another type throws ClassCastException here.
     */
    private void tapButton(int row, String text) {
        ViewGroup r = (ViewGroup) list().getChildAt(row);
        for (int i = 0; i < r.getChildCount(); i++) {
            if (text.equals(((TextView) r.getChildAt(i)).getText().toString())) r.getChildAt(i).performClick();
        }
        idle();
    }

    /**
     * The tests start a search only by changing this text and then wait for rows; nothing else is
     * called.
     */
    private void type(String text) {
        ((TextView) activity.findViewById(R.id.search_query)).setText(text);
    }

    /**
     * Depth-first search that returns the first TextView, Button subclasses included, whose text
     * matches exactly. It returns null when nothing matches, which tests use to assert that a view
     * is absent.
     */
    private View viewWithText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The current fragment has to be a LocationSearchFragment. Renaming the private field makes
     * getDeclaredField throw NoSuchFieldException.
     */
    private ItemTouchCallback touchCallback() throws ReflectiveOperationException {
        java.lang.reflect.Field f = LocationSearchFragment.class.getDeclaredField("touchCallback");
        f.setAccessible(true);
        return (ItemTouchCallback) f.get(activity.getCurrentFragment());
    }

    @Test
    public void mainScreenLocationsActionOpensTheSearch() {
        locations().setHomeId("gn:5128581");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((MainFragment) main.getCurrentFragment()).openLocations();
        // Only the class of the intent that openLocations() started is checked; its extras are
        // not.
        assertEquals(LocationSearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickerSearchesTheServerAndReturnsThePickedPlace() throws InterruptedException {
        // In picker mode the picked place is returned as the activity result instead of being
        // added to the saved ids, as the last assertion checks.
        start(intent().putExtra("is_picker_mode", true));
        type("lon");
        // waitFor polls until the answer for "lon" has filled three rows.
        waitFor(() -> list().getChildCount() == 3);
        assertEquals("London\nEngland, United Kingdom", row(0));
        assertEquals("Londonderry\nNorthern Ireland, United Kingdom", row(2));
        // The middle row is the place whose id gn:6058560 comes back in extra_location_id.
        list().getChildAt(1).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("gn:6058560", shadowOf(activity).getResultIntent().getStringExtra("extra_location_id"));
        assertEquals("London", LocationInfoCollection.get("gn:6058560").getName());
        // A delta of 0 makes this an exact check of the downloaded time zone.
        assertEquals(-5, LocationInfoCollection.get("gn:6058560").getTimeZone(), 0);
        assertFalse("the picker leaves the saved locations alone", locations().getIds().contains("gn:6058560"));
    }

    @Test
    public void savedLocationsMoveAndRemoveWithUndoAndTheMenuEditsOne() throws Exception {
        // Three places, with s:home as home, so adapter positions 0, 1 and 2 are Home town, Alpha
        // and Beta.
        save("s:home", "Home town", "s:a", "Alpha", "s:b", "Beta");
        start(intent());
        // The home row is prefixed with "Home: ".
        assertEquals("Home: Home town", row(0));
        ItemTouchCallback callback = touchCallback();
        RecyclerView list = list();
        // Moving position 1 onto 2 swaps Alpha and Beta, and the id list follows at once: [s:home,
        // s:b, s:a].
        callback.onMove(list, list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(2));
        idle();
        assertEquals("[s:home, s:b, s:a]", locations().getIds().toString());
        // Position 1 now holds s:b, so swiping it removes Beta from the ids.
        callback.onSwiped(list.findViewHolderForAdapterPosition(1), 0);
        idle();
        assertEquals("[s:home, s:a]", locations().getIds().toString());
        View decor = activity.getWindow().getDecorView();
        assertNotNull(viewWithText(decor, "Delete"));
        // Clicking Undo puts s:b back at its old index 1, not at the end.
        viewWithText(decor, "Undo").performClick();
        idle();
        assertEquals("[s:home, s:b, s:a]", locations().getIds().toString());
        assertEquals("Beta", row(1));
        // Swiping position 0, the home row, removes nothing; all three ids remain.
        callback.onSwiped(list.findViewHolderForAdapterPosition(0), 0);
        idle();
        assertEquals("the home stays", 3, locations().getIds().size());
        // Row 2 is s:a. Its More button opens a list dialog, and item 0, Edit, starts the
        // properties screen for a result with that id.
        tapButton(2, "More");
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("[Edit, Set as Home, Delete]", java.util.Arrays.toString(menu.getItems()));
        menu.clickOnItem(0);
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LocationPropertiesActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals("s:a", edit.intent.getStringExtra("extra_location_id"));
    }

    @Test
    public void currentLocationAsksForThePermissionAndMakesTheNearestPlaceTheHome() throws InterruptedException {
        // initial_home_search shows the offer to find the home location automatically.
        start(intent().putExtra("initial_home_search", true));
        View offer = viewWithText(activity.getWindow().getDecorView(), "Find your home location automatically, or search for it");
        assertEquals("geolocation is off: the home search offers it", View.VISIBLE, offer.getVisibility());
        viewWithText(activity.getWindow().getDecorView(), "Use current location").performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // Clearing the started intents makes the later getNextStartedActivity return the settings
        // intent opened from the dialog.
        shadowOf(activity).clearNextStartedActivities();

        // The first answer is a denial, which shows a dialog; its positive button, labelled Open
        // Settings, opens the app's detail settings.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        denied.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Open Settings", denied.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Before the second answer the permission is granted and a GPS fix at 40.72, -74.01 is
        // stored, with both timestamps set to now.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(40.72);
        here.setLongitude(-74.01);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        android.location.LocationManager service = (android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(service).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
        // The grant leads to gn:5128581 being made home, geolocation being turned on, the home
        // entry being selected and the activity finishing.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(activity::isFinishing);
        assertEquals("gn:5128581", locations().getHomeId());
        assertTrue(SettingsHolder.locationInfo.isGeoLocationEnabled());
        assertEquals(LocationManager.HOME_ID, locations().getSelectedId());
    }

    @Test
    public void closingStoresTheAdsChoiceAndTheQuerySurvivesRecreation() throws InterruptedException {
        start(intent());
        // The text holds two spaces between Ad and Close and has to match exactly.
        View ad = viewWithText(activity.getWindow().getDecorView(), "Ad  Close");
        ad.performClick();
        idle();
        View root = activity.getCurrentFragment().getView();
        // A single ACTION_DOWN 10 pixels above the bottom of the fragment's root is enough to
        // finish the activity. Before that, the ad close click has stored personalized ads as off.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, root.getWidth() / 2f, root.getHeight() - 10, 0));
        assertTrue(activity.isFinishing());
        assertFalse(SettingsHolder.locationSource.isPersonalizedAdsEnabled());

        start(intent());
        // A fresh start after that choice shows no ad view.
        assertEquals("no ad once closed", null, viewWithText(activity.getWindow().getDecorView(), "Ad  Close"));
        type("Par");
        waitFor(() -> list().getChildCount() == 1);
        // After recreation the query text comes back and its search runs again, giving one row
        // that starts with Paris.
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals("Par", ((TextView) activity.findViewById(R.id.search_query)).getText().toString());
        waitFor(() -> list().getChildCount() == 1 && row(0).startsWith("Paris"));
    }

    @Test
    public void editResultReadsThePropertiesAnswerAndShowsTheNewName() {
        // The only seeded place is home, so row 0 reads "Home: Old name".
        save("s:edit", "Old name");
        start(intent());
        tapButton(0, "Edit");
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        // The properties screen is built from the captured intent, so it edits s:edit.
        LocationPropertiesActivity properties = Robolectric.buildActivity(LocationPropertiesActivity.class, edit.intent).setup().get();
        idle();
        // The rename goes through the properties view model; pressing back then sets the result
        // intent.
        ViewModelProviders.of(properties.getCurrentFragment()).get(LocationPropertiesViewModel.class).onRename("New name");
        properties.onBackPressed();
        idle();
        Intent answer = shadowOf(properties).getResultIntent();
        // createLocationResult parses the extras: same id, not changed, renamed.
        LocationResult editor = LocationSearchFragment.createLocationResult(answer.getExtras());
        assertEquals("s:edit", editor.getLocationId());
        assertFalse(editor.isLocationChanged());
        assertTrue(editor.isLocationRenamed());
        // The answer is delivered with the original intent so its request code matches, and the
        // row then shows the new name.
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, answer);
        idle();
        assertEquals("Home: New name", row(0));
    }

    @Test
    public void closingKeepsTheLocationsAndTheirChoicesForTheNextStart() throws Exception {
        save("s:home", "Home town", "s:a", "Alpha", "s:b", "Beta");
        LocationInfo alpha = LocationInfoCollection.get("s:a");
        // Station, season, landscape, time zone and a forecast provider are set on s:a so each can
        // be checked after reloading.
        alpha.setStationInfo(new StationInfo("metar:A", "ALPHA FIELD", "GB"));
        alpha.setSeasonId("winter");
        alpha.setLandscapeId("native.ocean");
        alpha.setTimeZone(9);
        locations().setProviderId("s:a", "forecast", "foreca");
        start(intent());
        // Pressing back closes the screen; the rest of the test reads these values back from
        // storage.
        activity.onBackPressed();
        idle();

        // The three entries are overwritten with blank infos, so the assertions below can pass
        // only if the values come from a reload and not from memory.
        for (String id : new String[] {"s:home", "s:a", "s:b"}) {
            LocationInfoCollection.put(new LocationInfo(id, null));
        }
        Options.getRead().load();
        HostModel model = new HostModel();
        // A new HostModel loads after the options are read, then selects home so getLocationInfo()
        // returns s:home.
        model.load();
        model.getLocationManager().selectLocation(LocationManager.HOME_ID, true);
        assertEquals("[s:home, s:a, s:b]", model.getLocationManager().getIds().toString());
        LocationInfo home = model.getLocationInfo();
        assertEquals("s:home", home.getId());
        assertEquals("Home town", home.getName());
        assertEquals(0, home.getEarthPosition().latitude, 0);
        alpha = LocationInfoCollection.get("s:a");
        assertEquals("ALPHA FIELD", alpha.getStationInfo().getName());
        assertEquals("winter", alpha.getSeasonId());
        assertEquals("native.ocean", alpha.getLandscapeId());
        assertEquals(9, alpha.getTimeZone(), 0);
        assertEquals("foreca", model.getLocationManager().getProviderId("s:a", "forecast"));
    }

    @Test
    public void searchTellsNothingFoundAndNetworkErrors() throws InterruptedException {
        start(intent());
        type("zzz");
        waitFor(() -> viewWithText(activity.getWindow().getDecorView(), "Nothing found for \"zzz\"") != null);
        // The original client is kept; the replacement fails every request with IOException.
        OkHttpClient client = Network.client;
        Network.client = client.newBuilder().addInterceptor(chain -> {
            throw new IOException("offline");
        }).build();
        try {
            type("Ber");
            waitFor(() -> viewWithText(activity.getWindow().getDecorView(), "Network error") != null);
            // A network error leaves the list empty.
            assertEquals(0, list().getChildCount());
        } finally {
            // Network.client is shared static state, so it is restored even when the wait fails.
            Network.client = client;
        }
    }

    @Test
    public void currentLocationWithTheServiceOffAsksForItsSettingsAndAPlainDenialOnlyNotes() {
        start(intent());
        String permission = Manifest.permission.ACCESS_FINE_LOCATION;
        // With the permission granted but the location service off, the click leads to the
        // location source settings intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        shadowOf((android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        viewWithText(activity.getWindow().getDecorView(), "Use current location").performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // With the permission denied and a rationale allowed, a denial shows the "Location access
        // denied" text and no alert dialog, unlike the denial in the home search test.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permission);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        viewWithText(activity.getWindow().getDecorView(), "Use current location").performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertNotNull(viewWithText(activity.getWindow().getDecorView(), "Location access denied"));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
