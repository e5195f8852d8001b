/*
 * Hosts one fragment in main_content, and createFragment picks it: the main screen when a home
 * location is stored, else the onboarding's fragment, whose finish listener swaps in the main
 * screen. Back presses reach the onboarding first. Permission results go to the permission
 * controller, and configuration changes are sent again as events on configChange.
 */
package yo.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import lib.android.DeviceInfo;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import yo.activity.location.LocationOnboardingController;
import yo.app.R;
import yo.host.AppHost;
import yo.lib.android.FragmentHostActivity;
import yo.lib.permission.PermissionController;
import yo.location.ui.mp.search.LocationSearchActivity;
import yo.tv.TvRootFragment;

/**
 * The launcher: the main screen, shown in main_content once the host's model has loaded. While the
 * app has no location yet, the location onboarding runs there first and the main screen follows
 * when it finishes; when it ends with no home, the initial home search opens over it.
 */
public class MainActivity extends FragmentHostActivity<Fragment> {
    private final PermissionController permissionController = new PermissionController(this);
    private LocationOnboardingController locationOnboardingController;

    public MainActivity() {
        super(AppHost.getInstance().modelProvider, R.id.main_content);
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.main_activity);
    }

    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        // With a stored home id the onboarding never starts, so locationOnboardingController stays
        // null and onBackPressed and the getter see no controller.
        if (AppHost.getInstance().getModel().getLocationManager().getHomeId() != null) {
            return createMainFragment();
        }
        LocationOnboardingController controller = new LocationOnboardingController(this);
        locationOnboardingController = controller;
        Fragment fragment = controller.createFragment();
        // The listener is added before start, so a finish signalled during start still reaches it.
        // On finish the controller is stopped and the main screen replaces the onboarding. If
        // there is still no home, the search opens on top with "initial_home_search" set.
        controller.getFinishSignal().add(event -> {
            controller.stop();
            showFragment(createMainFragment());
            if (AppHost.getInstance().getModel().getLocationManager().getHomeId() == null) {
                startActivity(new Intent(this, LocationSearchActivity.class).putExtra("initial_home_search", true));
            }
        });
        controller.start();
        return fragment;
    }

    private Fragment createMainFragment() {
        return DeviceInfo.isTv ? new TvRootFragment() : new MainFragment();
    }

    public LocationOnboardingController getLocationOnboardingController() {
        return locationOnboardingController;
    }

    public PermissionController getPermissionController() {
        return permissionController;
    }

    @Override
    public void onBackPressed() {
        // The onboarding gets the first chance at back; the activity's default handling runs only
        // when the onboarding does not take it.
        if (locationOnboardingController != null && locationOnboardingController.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results reach the permission controller, by request code, only after the super
        // call.
        permissionController.onRequestPermissionsResult(requestCode, grantResults);
    }

    /** Dispatches a {@link ConfigurationChangeEvent} on each configuration change. */
    public final Signal<Event> configChange = new Signal<>();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Listeners receive the new configuration after the super call has run.
        configChange.dispatch(new ConfigurationChangeEvent(newConfig));
    }
}
