/*
 * Shows a progress spinner in the middle of a frame built in code, with no layout file. The
 * constructor gives the fragment its name.
 */
package yo.activity.location;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import yo.lib.android.BaseFragment;

/** The onboarding's waiting screen: shown while the device's or the IP location is still being found. */
public class IpLocationPromptFragment extends BaseFragment {
    public IpLocationPromptFragment() {
        setName("IpLocationPromptFragment");
    }

    @Override
    protected View doCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        // WRAP_CONTENT in both directions with CENTER gravity keeps the spinner at its own size in
        // the middle of the frame.
        view.addView(new ProgressBar(inflater.getContext()), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return view;
    }
}
