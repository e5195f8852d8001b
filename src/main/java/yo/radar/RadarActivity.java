package yo.radar;

import android.os.Bundle;

import lib.android.DeviceFlags;
import yo.app.R;
import yo.host.AppHost;
import yo.lib.android.FragmentHostActivity;

/**
 * The radar screen: shows a RadarFragment once the app's model has loaded. The screen's layout
 * holds the views that the fragment binds; the fragment makes no view of its own.
 */
public class RadarActivity extends FragmentHostActivity<RadarFragment> {
    public RadarActivity() {
        super(AppHost.getInstance().modelProvider, R.id.fragment_placeholder);
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        DeviceFlags.isCompactLayout = getResources().getConfiguration().smallestScreenWidthDp < 600;
        setContentView(R.layout.radar_activity);
    }

    @Override
    protected RadarFragment createFragment(Bundle savedInstanceState) {
        return new RadarFragment();
    }
}
