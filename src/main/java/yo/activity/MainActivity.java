package yo.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import lib.android.DeviceInfo;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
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

    /** Dispatches a {@link ConfigurationChangeEvent} on each configuration change. */
    public final Signal<Event> configChange = new Signal<>();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configChange.dispatch(new ConfigurationChangeEvent(newConfig));
    }
}
