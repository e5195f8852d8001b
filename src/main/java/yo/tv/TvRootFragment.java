/*
 * Builds its view in code: a frame for content and, above it in the same root, a hidden text.
 * onViewCreated puts a TvFragment into the content frame, and onLocationMissing and
 * onLocationReady show or hide the text.
 */
package yo.tv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import rs.lib.mp.locale.Translator;
import yo.app.R;
import yo.lib.android.BaseFragment;

/**
 * The TV's main screen: it holds the TV fragment with the landscape and, over it, the note that
 * the app has no location, shown while the location is missing.
 */
public class TvRootFragment extends BaseFragment {
    private TextView locationMissing;

    @Override
    protected View doCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(requireContext());
        FrameLayout content = new FrameLayout(requireContext());
        content.setId(R.id.tv_content);
        root.addView(content);
        locationMissing = new TextView(requireContext());
        locationMissing.setId(R.id.location_missing);
        locationMissing.setText(Translator.get("Locations"));
        locationMissing.setVisibility(View.GONE);
        // Added after the content frame, so the note draws on top of it.
        root.addView(locationMissing);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Added only when absent, because after recreation the child fragment manager restores the
        // old TvFragment, and a second one would stack over it. commitNow makes the fragment
        // present before onViewCreated returns.
        if (getChildFragmentManager().findFragmentById(R.id.tv_content) == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.tv_content, new TvFragment()).commitNow();
        }
    }

    public void onLocationMissing() {
        locationMissing.setVisibility(View.VISIBLE);
    }

    public void onLocationReady() {
        locationMissing.setVisibility(View.GONE);
    }
}
