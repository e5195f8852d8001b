/*
 * Runs the activity's setup, then starts loading its loadable. When the load calls back, it shows
 * the fragment from createFragment, but only if the activity is still alive and its placeholder is
 * empty. Back presses go to a BaseFragment in the placeholder before the activity's own handling.
 */
package yo.lib.android;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import rs.lib.mp.Loadable;

/**
 * An activity that shows one fragment in its placeholder once its loadable (the app's model) has
 * loaded; a fragment restored with the activity stays.
 */
public abstract class FragmentHostActivity<F extends Fragment> extends AppCompatActivity {
    private final Loadable loadable;
    private final int placeholderId;

    protected FragmentHostActivity(Loadable loadable, int placeholderId) {
        this.loadable = loadable;
        this.placeholderId = placeholderId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doCreate(savedInstanceState);
        loadable.load(() -> {
            // The load callback can arrive after the activity is destroyed, or after a fragment
            // was already restored into the placeholder; either case skips creating one.
            if (!isDestroyed() && getCurrentFragment() == null) {
                showFragment(createFragment(savedInstanceState));
            }
        });
    }

    protected abstract void doCreate(Bundle savedInstanceState);

    protected abstract F createFragment(Bundle savedInstanceState);

    public void showFragment(Fragment fragment) {
        // commitNow runs the replace at once, so getCurrentFragment returns the new fragment right
        // after this call.
        getSupportFragmentManager().beginTransaction().replace(placeholderId, fragment).commitNow();
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(placeholderId);
    }

    /** The fragment gets the back press first. */
    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        // The default back handling runs unless the fragment is a BaseFragment whose onBackPressed
        // returns true.
        if (!(fragment instanceof BaseFragment) || !((BaseFragment) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
