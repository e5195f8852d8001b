/*
 * Shows a LandscapeCardFragment in the placeholder of the generic host layout and builds its
 * arguments from the start intent's extras.
 */
package yo.host.ui.landscape.card;

import android.os.Bundle;

import app.landscape.category.LandscapeItem;
import app.landscape.category.item.NativeLandscapes;
import yo.app.R;
import yo.host.AppHost;
import yo.lib.android.FragmentHostActivity;
import yo.lib.mp.gl.landscape.model.LandscapeInfo;

/** Hosts the landscape card; the caller's extras are the card's arguments. */
public class LandscapeCardActivity extends FragmentHostActivity<LandscapeCardFragment> {
    public LandscapeCardActivity() {
        super(AppHost.getInstance().modelProvider, R.id.fragment_placeholder);
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_host_activity);
    }

    @Override
    protected LandscapeCardFragment createFragment(Bundle savedInstanceState) {
        LandscapeCardFragment fragment = new LandscapeCardFragment();
        Bundle args = getIntent().getExtras();
        // Extras that already hold an "item" pass through unchanged, and null extras pass through
        // as null, leaving the fragment without arguments.
        if (args != null && !args.containsKey("item")) {
            // Started by a landscape id alone (and its category, "random" for the random landscape)
            String id = args.getString("landscapeId");
            String category = args.getString("categoryId", "");
            // A native id gets its item from NativeLandscapes. Any other id is paired with the
            // given category, which defaults to an empty string.
            LandscapeItem item = LandscapeInfo.isNative(id) ? NativeLandscapes.Companion.createItem(id) : new LandscapeItem(category, id);
            // The location name defaults to an empty string, and the remaining arguments are fixed
            // for this entry point.
            args = LandscapeCardFragment.Companion.createArguments(args.getString("locationName", ""), false, item, false, 1, null);
        }
        fragment.setArguments(args);
        return fragment;
    }
}
