package yo.weather.ui.mp.map;

import androidx.fragment.app.FragmentActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.host.core.ui.unlock.UnlockLauncher;

/** Starts the unlock flow for a premium station, from the radar and map unlock source (3). */
public class StationsNavigationCallback implements Function0<Unit> {
    private final FragmentActivity activity;

    public StationsNavigationCallback(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public Unit invoke() {
        UnlockLauncher.launch(activity, 3);
        return Unit.INSTANCE;
    }
}
