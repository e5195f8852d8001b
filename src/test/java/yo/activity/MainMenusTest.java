/*
 * Robolectric tests of the main screen's overflow menu and of the surprise dialog opened from it,
 * each run on a loaded model, a fixed home id and a fully set-up MainActivity. The helpers chain
 * together: openMenu clicks the more button and idles the main looper, menuList finds the popup's
 * list by searching every window, titles reads each row's OverflowItem title, and tap clicks the
 * row with a given title and idles again. The tests read counters on the App taken from the
 * MainFragment to check sounds, ad requests and started activities. tearDown clears purchases and
 * restarts the licence manager, so an unlock made in one test does not carry into the next.
 */
package yo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yo.host.ui.landscape.LandscapeOrganizerTest.waitFor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.lib.host.config.LicenseManager;
import app.lib.host.config.SettingsHolder;
import app.ui.landscape.LandscapePart;
import lib.core.LibContext;
import rs.lib.mp.astro.EarthPosition;
import yo.app.App;
import yo.app.R;
import yo.app.game.football.core.FootballGame;
import yo.host.AppHost;
import yo.host.prefs.app.AppPrefs;
import yo.host.ui.landscape.LandscapeOrganizerActivity;
import yo.lib.mp.gl.landscape.model.ui.LandscapeSurpriseItem;
import yo.lib.mp.gl.landscape.model.ui.LandscapeSurpriseMenuUi;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;
import yo.lib.mp.model.location.StationInfo;
import yo.radar.RadarActivity;
import yo.weather.ui.mp.map.StationsMapActivity;

@RunWith(RobolectricTestRunner.class)
public class MainMenusTest {
    private MainActivity activity;
    private App app;

    @Before
    public void start() throws InterruptedException {
        AppHost.getInstance().loadModel(null);
        // Polls until the remote config reports a 30% discount, so the "Sale! 30% off" row checked
        // later is already there when the menu is built.
        waitFor(() -> AppHost.getInstance().getRemoteConfig().getDiscountPercent() == 30);
        // The home id is set before the activity is built; the cast below expects the current
        // fragment to be a MainFragment.
        AppHost.getInstance().getModel().getLocationManager().setHomeId("gn:5128581");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The App instance is read from the fragment so the tests can inspect its ad owners,
        // landscape host and game runner.
        app = ((MainFragment) activity.getCurrentFragment()).app;
    }

    @After
    public void tearDown() {
        // Purchases are cleared and the licence restarted, which undoes the unlock added by the
        // unlocked-user test.
        licence().billingService.purchases.clear();
        licence().start();
    }

    private static LicenseManager licence() {
        return SettingsHolder.instance.getLicenseManager();
    }

    private static void idle() {
        // Runs every task already due on the main looper, so clicks and the UI work they post
        // finish before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The open overflow menu's list, or null when the menu is closed. */
    static ListView menuList() throws ReflectiveOperationException {
        // The popup is not inside the activity's view tree, so each root view registered with the
        // platform's window manager is searched; mViews is a hidden field read reflectively from
        // the getInstance singleton, and the first root holding overflow_menu_list wins.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        for (Object root : (List<?>) views.get(global.getMethod("getInstance").invoke(null))) {
            View list = ((View) root).findViewById(R.id.overflow_menu_list);
            if (list != null) {
                return (ListView) list;
            }
        }
        return null;
    }

    private ListView openMenu() throws ReflectiveOperationException {
        activity.findViewById(R.id.more).performClick();
        idle();
        return menuList();
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every adapter item is cast to OverflowItem, so this also serves the surprise
            // dialog's list, whose rows are the same type.
            titles.add(((OverflowItem) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    static void tap(ListView list, String title) {
        // A title that is not listed gives position -1, which is passed on unchecked.
        int position = titles(list).indexOf(title);
        // Passes the row view built by the adapter, its position and its id, the same arguments a
        // real tap hands to the list's item click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    @Test
    public void freeUserSeesTheSaleFirstAndARowOpensItsScreenAndClosesTheMenu() throws Exception {
        ListView list = openMenu();
        // Row 0 is the sale row for a user without a licence.
        OverflowItem sale = (OverflowItem) list.getAdapter().getItem(0);
        assertEquals("Sale! 30% off", sale.getTitle());
        assertEquals("Get Full Version", sale.getSubtitle());
        List<String> titles = titles(list);
        for (String title : new String[]{"Landscape", "Weather", "Radar", "Settings", "Share", "Rate YoWindow", "Problem?"}) {
            assertTrue(title, titles.contains(title));
        }
        assertFalse(titles.contains("Wallpaper"));
        // Opening the menu once plays one click and makes one rewarded-video request and one
        // interstitial request.
        assertEquals(1, LibContext.getInstance().soundManager.clicks);
        assertEquals(1, app.rewardedVideoOwner.requests);
        assertEquals(1, app.interstitialOwner.requests);

        tap(list, "Weather");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(StationsMapActivity.class.getName(), opened.getComponent().getClassName());
        // The stations map receives the id of the current location as its location_id extra.
        assertEquals(AppHost.getInstance().getModel().getLocationInfo().getId(), opened.getStringExtra("location_id"));
        // A tap on a row also dismisses the popup, so no window holds the list any more.
        assertNull(menuList());
        tap(openMenu(), "Landscape");
        assertEquals(LandscapeOrganizerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unlockedUserHasNoSaleOrAdsAndRadarOpensTheRadar() throws Exception {
        // Adding the "unlimited" purchase and restarting the licence manager unlocks the app
        // before the menu is opened.
        licence().billingService.purchases.add("unlimited");
        licence().start();
        ListView list = openMenu();
        assertFalse(titles(list).get(0).startsWith("Sale"));
        // With the licence, opening the menu requests no rewarded video.
        assertEquals(0, app.rewardedVideoOwner.requests);
        tap(list, "Radar");
        assertEquals(RadarActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(menuList());
    }

    @Test
    public void lockedRadarUnlocksFreeOnFreeDaysThenAsksForAnAd() throws Exception {
        // For a free user, Radar shows a dialog first; three free days are left on a fresh
        // install.
        tap(openMenu(), "Radar");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Radar/Map", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("Free days left: 3"));
        // Accepting opens the radar and records when that free day was spent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(RadarActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppPrefs.getRadarAdTime() > 0);

        // The last free day, first unlocked yesterday: the day is spent and an ad is needed, which there is none of.
        AppPrefs.setRadarDaysLeft(1);
        // 25 × 3600 × 1000 = 90,000,000 ms, a little more than a day ago, so the previous free day
        // counts as over.
        AppPrefs.setRadarAdTime(System.currentTimeMillis() - 25 * 3600 * 1000L);
        tap(openMenu(), "Radar");
        // Opening the menu item already spends the last day, dropping the count from 1 to 0.
        assertEquals(0, AppPrefs.getRadarDaysLeft());
        // The request count is taken now, so the check below counts only the ad asked for by the
        // button.
        int requests = app.rewardedVideoOwner.requests;
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // No ad can be shown, so no activity starts and an "Error" toast appears instead.
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertEquals(requests + 1, app.rewardedVideoOwner.requests);
    }

    @Test
    public void surpriseMenuListsTheLandscapesAndFixedRowsAndDispatchesATap() throws Exception {
        List<String> events = new ArrayList<>();
        // The anonymous part records each special event name; ArrayList.add returns true, so every
        // event is reported as handled.
        app.getGlScene().getLandscapeHost().getLandscape().getView().landPart.add(new LandscapePart() {
            @Override
            protected boolean doSpecialEvent(String name) {
                return events.add(name);
            }
        });
        LandscapeSurpriseItem snowman = new LandscapeSurpriseItem();
        snowman.setId("snowman");
        snowman.setLabel("Snowman");
        LandscapeSurpriseMenuUi surprises = new LandscapeSurpriseMenuUi();
        surprises.getChildren().add(snowman);
        // The manifest's surprise menu gets one landscape-defined item, which the dialog must list
        // first.
        app.landscapeHost.getLandscape().getInfo().getManifest().setSurpriseMenuUi(surprises);
        // The surprise button is in the popup's root view, not in its list.
        openMenu().getRootView().findViewById(R.id.surprise).performClick();
        idle();
        assertNull(menuList());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView rows = dialog.findViewById(R.id.list);
        // The landscape's own items come before the fixed rows Football, Fiesta and the ad row.
        assertEquals(List.of("Snowman", "Football", "Fiesta", "Snow Globus - Ad"), titles(rows));

        // Tapping a row closes the dialog; the same list object is still tapped afterwards.
        tap(rows, "Fiesta");
        assertFalse(dialog.isShowing());
        tap(rows, "Snowman");
        tap(rows, "Football");
        // Fiesta and Snowman reach the landscape as named events in tap order, while Football
        // starts a FootballGame instead.
        assertEquals(List.of("fiesta", "snowman"), events);
        assertTrue(app.getGameRunner().getCurrentGame() instanceof FootballGame);

        // The refresh button loads the weather of a location whose station reports partly cloudy skies.
        LocationInfo place = new LocationInfo("gn:5128581", new EarthPosition(40.71, -74.01));
        place.setStationInfo(new StationInfo("metar:KNYC", null, null));
        // The location is put into the collection so selectLocation can find it by id.
        LocationInfoCollection.put(place);
        app.locationManager.selectLocation(place.getId(), true);
        // The controller is read from the fragment so its isCloudy flag can be polled after the
        // refresh.
        OverflowMenuController menu = ((MainFragment) activity.getCurrentFragment()).overflowMenuController;
        openMenu().getRootView().findViewById(R.id.refresh).performClick();
        // Weather arrives from the network in real time, so the flag is polled rather than checked
        // once.
        waitFor(menu::isCloudy);
        openMenu().getRootView().findViewById(R.id.surprise).performClick();
        idle();
        // With cloudy weather the dialog also lists an "Amelie" row.
        assertTrue(titles(rows).contains("Amelie"));
        tap(rows, "Snow Globus - Ad");
        // The ad row starts an ACTION_VIEW intent rather than dispatching a landscape event.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
