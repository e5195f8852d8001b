package yo.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import lib.android.DeviceInfo;
import yo.app.R;
import yo.host.AppHost;
import yo.lib.android.StationWeather;
import yo.tv.TvRootFragment;

/** The launcher: the main screen, shown in main_content once the host's model has loaded. */
public class MainActivity extends StationWeather<Fragment> {
    public MainActivity() {
        super(AppHost.getInstance().modelProvider, R.id.main_content);
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.main_activity);
    }

    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        return DeviceInfo.isTv ? new TvRootFragment() : new MainFragment();
    }
}
