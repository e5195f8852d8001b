package yo.tv;

import yo.activity.MainFragment;

/** The main screen on a TV, inside the TV root fragment; as it appears, its screen hears of it. */
public class TvFragment extends MainFragment {
    public TvRootFragment getRootFragment() {
        return (TvRootFragment) getParentFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        app.screenController.onAppearanceChanged();
    }
}
