package yo.location.ui.mp.properties;

import android.os.Bundle;

import yo.app.R;
import yo.host.AppHost;
import yo.lib.android.FragmentHostActivity;

/**
 * Hosts the properties of the location named by the extra extra_location_id once the app's model
 * has loaded; the extras become the fragment's arguments. Back answers through the fragment.
 */
public class LocationPropertiesActivity extends FragmentHostActivity<LocationPropertiesFragment> {
    public LocationPropertiesActivity() {
        super(AppHost.getInstance().modelProvider, R.id.fragment_placeholder);
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_host_activity);
    }

    @Override
    protected LocationPropertiesFragment createFragment(Bundle savedInstanceState) {
        LocationPropertiesFragment fragment = new LocationPropertiesFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
