package yo.weather.ui.mp.map;

import android.os.Bundle;

import rs.lib.mp.astro.EarthPosition;
import yo.host.AppHost;
import yo.lib.android.FragmentHostActivity;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;
import yo.weather.ui.mp.R;

/**
 * Hosts the stations map of a location once the app's model has loaded. The caller's extras
 * (location_id, extra_lat, extra_long) become the fragment's arguments; back goes to the map first.
 */
public class StationsMapActivity extends FragmentHostActivity<StationsMapFragment> {
    public StationsMapActivity() {
        super(AppHost.getInstance().modelProvider, R.id.fragment_placeholder);
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_host_activity);
    }

    /** A location that the app hasn't loaded (a start from outside) becomes known at the position the caller gives. */
    @Override
    protected StationsMapFragment createFragment(Bundle savedInstanceState) {
        String locationId = getIntent().getStringExtra("location_id");
        if (locationId != null && LocationInfoCollection.get(locationId) == null) {
            LocationInfoCollection.put(new LocationInfo(locationId, new EarthPosition(getIntent().getDoubleExtra("extra_lat", 0), getIntent().getDoubleExtra("extra_long", 0))));
        }
        StationsMapFragment fragment = new StationsMapFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
