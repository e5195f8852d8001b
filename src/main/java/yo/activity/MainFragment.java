package yo.activity;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lib.android.ui.system.SystemSettings;
import lib.radar.core.overlay.LocationCategory;
import rs.lib.mp.locale.Translator;
import yo.app.App;
import yo.app.R;
import yo.host.AppHost;
import yo.lib.android.BaseFragment;
import yo.lib.mp.model.location.LocationInfo;
import yo.location.ui.mp.search.LocationSearchActivity;
import yo.radar.RadarActivity;
import yo.host.ui.landscape.LandscapeOrganizerController;
import yo.weather.ui.mp.map.StationsMapActivity;

/**
 * The main screen: the app object and the landscape surface it shows; the landscape plays while the
 * screen is resumed and is unloaded with the screen's view.
 */
public class MainFragment extends BaseFragment {
    public MainActivity mainActivity;
    public App app;

    @Override
    protected View doCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity = (MainActivity) requireActivity();
        app = new App(this);
        overflowMenuController = new OverflowMenuController(this);
        overflowMenuController.start();
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.main_fragment, container, false);
        view.addView(app.surface, 0);
        view.findViewById(R.id.more).setOnClickListener(v -> overflowMenuController.open());
        return view;
    }

    /** Opens the radar at the app's location, of its category: the United States' radar there, else the world's. */
    public void openRadar() {
        LocationInfo info = getLocation();
        Intent intent = new Intent(requireActivity(), RadarActivity.class);
        intent.putExtra("extra_lat", info.getEarthPosition().latitude);
        intent.putExtra("extra_long", info.getEarthPosition().longitude);
        intent.putExtra("extra_resolved_location_id", info.getId());
        intent.putExtra("extra_loc_cat", ("United States".equals(info.getCountry()) ? LocationCategory.UNITED_STATES : LocationCategory.WORLD).getId());
        startActivity(intent);
    }

    /** Opens the location search. */
    public void openLocations() {
        startActivity(new Intent(requireActivity(), LocationSearchActivity.class));
    }

    /** The main screen's Landscape action. */
    public final LandscapeOrganizerController landscapeOrganizer = new LandscapeOrganizerController(this);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (landscapeOrganizer.onActivityResult(requestCode, resultCode, data)) {
            app.showLandscape();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The location's landscape and season may have been changed meanwhile. */
    @Override
    public void onResume() {
        super.onResume();
        app.showLandscape();
        app.landscapeHost.getLandscape().setPlay(true);
        app.updateContext();
    }

    @Override
    public void onPause() {
        app.landscapeHost.getLandscape().setPlay(false);
        super.onPause();
    }

    /** The menu that the more button opens. */
    public OverflowMenuController overflowMenuController;
    public final RateController rateController = new RateController(this);
    public final TestController testController = new TestController();

    @Override
    public void onDestroyView() {
        overflowMenuController.stop();
        app.dispose();
        super.onDestroyView();
    }

    /** The location on show. */
    public LocationInfo getLocation() {
        return AppHost.getInstance().getModel().getLocationInfo();
    }

    /** Opens the stations map of the location on show, to pick the station of its current weather. */
    public void openWeather() {
        LocationInfo info = getLocation();
        startActivity(new Intent(requireActivity(), StationsMapActivity.class)
                .putExtra("location_id", info.getId())
                .putExtra("extra_lat", info.getEarthPosition().latitude)
                .putExtra("extra_long", info.getEarthPosition().longitude));
    }

    /** Opens the app's page of the system settings. */
    public void openSettings() {
        startActivity(SystemSettings.createAppSettingsIntent(requireActivity()));
    }

    /** Offers the app's store page to other apps. */
    public void openShare() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + requireActivity().getPackageName());
        startActivity(Intent.createChooser(send, Translator.get("Share")));
    }

    /** Opens the app's live wallpaper in the system's wallpaper chooser. */
    public void openWallpaper() {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(requireActivity().getPackageName(), "yo.wallpaper.Wallpaper"));
        startActivity(intent);
    }

    /** Opens the app's page in the store, to rate it. */
    public void openRateApp() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + requireActivity().getPackageName())));
    }

    /** Opens a new e-mail about a problem with the app. */
    public void openProblemReport() {
        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
    }

    /** Nothing on the main screen waits for the menu to close. */
    public void onOverflowMenuClosed() {
    }
}
