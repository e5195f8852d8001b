package yo.lib.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/** A screen fragment: a subclass builds its view in {@link #doCreateView}. */
public abstract class BaseFragment extends Fragment {
    public static boolean strictMode;
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean hasActionBar() {
        return false;
    }

    protected abstract View doCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return doCreateView(inflater, container, savedInstanceState);
    }

    private String logTag;

    public void setLogTag(String logTag) {
        this.logTag = logTag;
    }

    /** True when the fragment handled the back press. */
    public boolean onBackPressed() {
        return false;
    }

    public android.content.Intent getIntent() {
        return requireActivity().getIntent();
    }

    /** A view of the screen that shows the fragment, which holds the fragment's views. */
    public View findView(int id) {
        return requireActivity().findViewById(id);
    }

    /** Sets the activity's result and finishes it. */
    public void finishWithResult(int resultCode, android.content.Intent data) {
        requireActivity().setResult(resultCode, data);
        requireActivity().finish();
    }

    public String getLogTag() {
        return logTag;
    }

    /** Dispatched once the fragment has built its view. */
    public final rs.lib.mp.event.Signal<Fragment> onReady = new rs.lib.mp.event.Signal<>();

    /** The screen's title, shown in its action bar. */
    public void setTitle(String title) {
        requireActivity().setTitle(title);
    }

    /** Rebuilds the options menu. */
    public void invalidateMenu() {
        requireActivity().invalidateOptionsMenu();
    }

    public void setOptionsMenuEnabled(boolean enabled) {
        setHasOptionsMenu(enabled);
    }

    /** Runs when the fragment is destroyed. */
    protected void doDestroy() {
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        onReady.dispatch(this);
    }

    @Override
    public void onDestroy() {
        doDestroy();
        super.onDestroy();
    }

    public void updateMenu() {
        invalidateMenu();
    }

    public void setHasMenu(boolean hasMenu) {
        setOptionsMenuEnabled(hasMenu);
    }
}
