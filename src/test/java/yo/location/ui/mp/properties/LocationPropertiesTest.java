/*
 * Tests the location properties screen under Robolectric at a fixed 360x800 dp configuration.
 * setUp loads the model with device geolocation turned off. start opens the screen for a location
 * id and waits until the weather list holds its two rows, which summary reads by index. back
 * presses back and returns the RESULT_OK result intent, whose extras report the location id and
 * the changed and renamed flags. The tests cover the home section and its use-current switch, a
 * device fix that moves the home, the rename and make-home menu items, and a landscape pick
 * through the organizer. They also cover the season override dialogs, the provider and station
 * pickers, and a weather fragment whose view is rebuilt.
 */
package yo.location.ui.mp.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.location.Location;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.lib.host.config.SettingsHolder;
import yo.app.R;
import yo.host.AppHost;
import yo.host.ui.landscape.LandscapeOrganizerActivity;
import yo.lib.android.view.YoSwitch;
import yo.lib.mp.model.location.LocationInfoCollection;
import yo.lib.mp.model.location.LocationManager;
import yo.lib.model.repository.YoRepository;
import yo.weather.ui.mp.map.StationsMapActivity;
import yo.weather.ui.mp.stations.StationsMapViewModel;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class LocationPropertiesTest {
    /**
     * Set by start; each call replaces it, and text, summary and back all read from the latest
     * screen.
     */
    private LocationPropertiesActivity activity;

    @Before
    public void setUp() {
        // loadModel turns geolocation off, so the use-current switch starts unchecked.
        loadModel();
    }

    private void start(String id) throws InterruptedException {
        // The id may be a real location id or LocationManager.HOME_ID.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationPropertiesActivity.class).putExtra("extra_location_id", id);
        activity = Robolectric.buildActivity(LocationPropertiesActivity.class, intent).setup().get();
        // The wait needs the list to exist and to hold both weather rows, since summary(0) and
        // summary(1) index those children.
        waitFor(() -> activity.findViewById(R.id.list) != null && ((ListView) activity.findViewById(R.id.list)).getChildCount() == 2);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String summary(int row) {
        // Reads the summary text of the list child at the given index.
        return ((TextView) ((ListView) activity.findViewById(R.id.list)).getChildAt(row).findViewById(R.id.summary)).getText().toString();
    }

    private Intent back() {
        // back expects the screen to finish with RESULT_OK, whether or not anything changed.
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void showsTheHomeWithItsSectionsAndWeatherAndAnswersOnBack() throws InterruptedException {
        // The home "gn:2643743" shows as London in the title and name fields, and its id field
        // shows the number without the "gn:" prefix.
        locations().setHomeId("gn:2643743");
        start(LocationManager.HOME_ID);
        assertEquals("London", activity.getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_properties).getVisibility());
        YoSwitch useCurrent = activity.findViewById(R.id.use_current);
        assertEquals("Use current location", useCurrent.getText().toString());
        assertFalse(useCurrent.isChecked());
        assertEquals("London", ((TextView) activity.findViewById(R.id.home_properties).findViewById(R.id.location_name)).getText().toString());
        assertEquals("Default", text(R.id.landscape_name));
        assertEquals("2643743", text(R.id.location_id));
        assertEquals(View.GONE, activity.findViewById(R.id.advanced_section).getVisibility());
        assertEquals("Weather", text(R.id.weather_caption));
        assertEquals("London Heathrow (EGLL)", summary(0));
        assertEquals("Yr.no", summary(1));

        // The permission is granted but the system location service is off, so a tap opens the
        // location source settings exactly once and leaves the switch off.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        useCurrent.performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("the location settings open once", null, shadowOf(activity).getNextStartedActivity());
        assertFalse(useCurrent.isChecked());
        // With the service turned on, the same tap checks the switch and turns on the stored
        // geolocation setting.
        shadowOf((android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        useCurrent.performClick();
        idle();
        assertTrue(useCurrent.isChecked());
        assertTrue(SettingsHolder.locationInfo.isGeoLocationEnabled());
        Intent result = back();
        // The result carries the resolved home id rather than HOME_ID, marks the location as
        // changed and reports no rename.
        assertEquals("gn:2643743", result.getStringExtra("extra_location_id"));
        assertTrue(result.getBooleanExtra("exta_location_changed", false));
        assertFalse(result.getBooleanExtra("extra_location_renamed", true));
    }

    @Test
    public void useCurrentLocationMakesThePlaceNearestToTheDeviceTheHome() throws InterruptedException {
        locations().setHomeId("gn:2643743");
        start(LocationManager.HOME_ID);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A GPS fix at Berlin's coordinates, stamped with the current time, is fed to the shadowed
        // system location manager.
        Location berlin = new Location(android.location.LocationManager.GPS_PROVIDER);
        berlin.setLatitude(52.52);
        berlin.setLongitude(13.41);
        berlin.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(berlin);
        activity.findViewById(R.id.use_current).performClick();
        // The home changes asynchronously, so the test polls until the home id becomes
        // "gn:2950159"; the header and the model's location name then both read Berlin.
        waitFor(() -> "gn:2950159".equals(locations().getHomeId()));
        assertEquals("Berlin", ((TextView) activity.findViewById(R.id.home_properties).findViewById(R.id.location_name)).getText().toString());
        assertEquals("Berlin", AppHost.getInstance().getModel().getLocationInfo().getName());
    }

    @Test
    public void menuRenamesAndSetsTheHome() throws InterruptedException {
        locations().setHomeId("gn:2643743");
        // For a location other than the home, both menu items show and the home section is hidden.
        start("gn:2988507");
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertTrue(menu.findItem(R.id.action_rename).isVisible());
        assertTrue(menu.findItem(R.id.action_make_home).isVisible());
        assertEquals(View.GONE, activity.findViewById(R.id.home_properties).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.action_rename);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The rename dialog's field is found by walking its decor view, and it starts out holding
        // the current name.
        EditText name = findEditText(dialog.getWindow().getDecorView());
        assertEquals("Paris", name.getText().toString());
        name.setText("City of Light");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("City of Light", activity.getTitle().toString());

        // Making this location the home shows the home section and hides the make-home item; the
        // result then reports both a change and a rename.
        shadowOf(activity).clickMenuItem(R.id.action_make_home);
        idle();
        assertEquals("gn:2988507", locations().getHomeId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_properties).getVisibility());
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_make_home).isVisible());
        Intent result = back();
        assertTrue(result.getBooleanExtra("exta_location_changed", false));
        assertTrue(result.getBooleanExtra("extra_location_renamed", false));
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when there is
     * none or when v is a leaf that is not an EditText.
     */
    private static EditText findEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEditText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    @Test
    public void landscapePickOpensTheOrganizerAndAppliesThePickedId() throws InterruptedException {
        start("gn:1850147");
        activity.findViewById(R.id.landscape_section).performClick();
        idle();
        // Tapping the landscape section starts the organizer for a result; the organizer is built
        // from the intent that was started, and its result is fed back.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        LandscapeOrganizerActivity organizer = Robolectric.buildActivity(LandscapeOrganizerActivity.class, pick.intent).setup().get();
        RecyclerView categories = organizer.findViewById(R.id.categories_list);
        // Waits for the category rows and for the showcase to finish loading; the second item of
        // the first category's inner list is expected to be "native.ocean".
        waitFor(() -> categories.getChildCount() > 0 && !YoRepository.INSTANCE.getShowcaseRepository().isShowcaseLoading());
        ((RecyclerView) categories.getChildAt(0).findViewById(R.id.list)).getChildAt(1).performClick();
        idle();
        // Picking a landscape finishes the organizer.
        assertTrue(organizer.isFinishing());
        shadowOf(activity).receiveResult(pick.intent, shadowOf(organizer).getResultCode(), shadowOf(organizer).getResultIntent());
        idle();
        assertEquals("native.ocean", text(R.id.landscape_name));
        // The picked id shows in the landscape field and is stored on the location info.
        assertEquals("native.ocean", LocationInfoCollection.get("gn:1850147").getLandscapeId());
        assertTrue(back().getBooleanExtra("exta_location_changed", false));
    }

    @Test
    public void theOrganizersHomeIsTheHomeOfTheProperties() throws InterruptedException {
        // Sets and selects the home by HOME_ID; the landscape resolver's selection is then
        // changed, and a second start shows the new landscape in the home's properties.
        locations().setHomeId("gn:2950159");
        locations().selectLocation(LocationManager.HOME_ID, true);
        start(LocationManager.HOME_ID);
        assertEquals("gn:2950159", locations().getHomeInfo().getId());
        SettingsHolder.Companion.getLandscapeResolver().select("native.ocean", false);
        assertEquals("native.ocean", SettingsHolder.Companion.getLandscapeResolver().resolveLandscapeId(LocationManager.HOME_ID));
        start(LocationManager.HOME_ID);
        assertEquals("native.ocean", text(R.id.landscape_name));
    }

    @Test
    public void seasonOverrideAsksFirstAndTakesThePickedSeason() throws InterruptedException {
        start("gn:5101798");
        // For Newark, turning the override on asks first; the negative answer leaves the switch
        // off and the season field disabled.
        SwitchCompat override = activity.findViewById(R.id.override_season);
        override.performClick();
        idle();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you really want to override the season for Newark?", shadowOf(warning).getMessage().toString());
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(override.isChecked());
        assertFalse(activity.findViewById(R.id.season_name).isEnabled());

        override.performClick();
        idle();
        // Confirming opens a season list whose item 1 shows "Summer" and is stored as "summer".
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals("Summer", text(R.id.season_name));
        assertTrue(override.isChecked());
        assertTrue(activity.findViewById(R.id.season_name).isEnabled());
        assertEquals("summer", LocationInfoCollection.get("gn:5101798").getSeasonId());
    }

    @Test
    public void providerRowsStartTheChoiceAndRefreshOnReturn() throws InterruptedException {
        start("gn:5101798");
        // Both rows start with the same provider.
        assertEquals("US National Weather Service", summary(0));
        assertEquals("US National Weather Service", summary(1));
        ListView list = activity.findViewById(R.id.list);

        // Row 1 opens the forecast provider choice, and its list is the first child of the content
        // view, with item 1 expected to be Foreca. The reply carries no data, so the refreshed
        // summary cannot come from the result intent.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ShadowActivity.IntentForResult forecast = shadowOf(activity).getNextStartedActivityForResult();
        ProviderChoiceActivity choice = Robolectric.buildActivity(ProviderChoiceActivity.class, forecast.intent).setup().get();
        ((ListView) ((ViewGroup) choice.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 1, 1);
        assertTrue(choice.isFinishing());
        shadowOf(activity).receiveResult(forecast.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals("Foreca", summary(1));

        // Row 0 opens the stations map for the current weather.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult current = shadowOf(activity).getNextStartedActivityForResult();
        StationsMapActivity map = Robolectric.buildActivity(StationsMapActivity.class, current.intent).setup().get();
        waitFor(() -> map.getCurrentFragment() != null);
        StationsMapViewModel stations = ViewModelProviders.of(map).get(StationsMapViewModel.class);
        waitFor(() -> stations.getStationsLiveData().getValue() != null && stations.getStationsLiveData().getValue().isSuccess());
        // The location is selected before the listener is added, so only the station pick counts,
        // and it must fire exactly one onChange.
        locations().selectLocation("gn:5101798", true);
        List<Object> changes = new ArrayList<>();
        locations().onChange.add(changes::add);
        stations.selectStation("metar:KLGA");
        map.findViewById(R.id.select_button).performClick();
        assertTrue(map.isFinishing());
        assertEquals("the selected location's weather reloads", 1, changes.size());
        shadowOf(activity).receiveResult(current.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        idle();
        assertEquals("New York Laguardia (KLGA)", summary(0));

        // Detaching and re-attaching the weather fragment rebuilds its view; the new list must
        // again have both rows and keep the picked station.
        Fragment weather = FragmentManager.findFragment(list);
        weather.getParentFragmentManager().beginTransaction().detach(weather).commitNow();
        weather.getParentFragmentManager().beginTransaction().attach(weather).commitNow();
        idle();
        ListView again = activity.findViewById(R.id.list);
        assertEquals("a view made again for the same fragment has its two rows", 2, again.getAdapter().getCount());
        assertEquals("New York Laguardia (KLGA)", summary(0));
    }
}
