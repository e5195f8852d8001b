package yo.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import yo.app.App;
import yo.lib.android.BaseFragment;

/** The main screen: the app object and the landscape surface it shows. */
public class MainFragment extends BaseFragment {
    public MainActivity mainActivity;
    public App app;

    @Override
    protected View doCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity = (MainActivity) requireActivity();
        app = new App(this);
        return app.surface;
    }
}
