/*
 * Shows a CategoryItemsFragment in the host layout's placeholder and passes the start intent's
 * extras to it unchanged as arguments.
 */
package yo.host.ui.landscape.categoryitems;

import android.os.Bundle;

import yo.app.R;
import yo.host.AppHost;
import yo.lib.android.FragmentHostActivity;

/** Hosts the landscapes of one category; the caller's extras are the list's arguments. */
public class CategoryItemsActivity extends FragmentHostActivity<CategoryItemsFragment> {
    public CategoryItemsActivity() {
        super(AppHost.getInstance().modelProvider, R.id.fragment_placeholder);
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_host_activity);
    }

    @Override
    protected CategoryItemsFragment createFragment(Bundle savedInstanceState) {
        CategoryItemsFragment fragment = new CategoryItemsFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
