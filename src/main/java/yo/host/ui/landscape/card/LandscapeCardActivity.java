package yo.host.ui.landscape.card;

import android.os.Bundle;

import yo.app.R;
import yo.host.AppHost;
import yo.lib.android.StationWeather;

/** Hosts the landscape card; the caller's extras are the card's arguments. */
public class LandscapeCardActivity extends StationWeather<LandscapeCardFragment> {
    public LandscapeCardActivity() {
        super(AppHost.getInstance().modelProvider, R.id.fragment_placeholder);
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.landscape_card_activity);
    }

    @Override
    protected LandscapeCardFragment createFragment(Bundle savedInstanceState) {
        LandscapeCardFragment fragment = new LandscapeCardFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
