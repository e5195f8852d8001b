package yo.app;

import yo.activity.MainActivity;
import yo.activity.MainFragment;
import yo.app.view.LandscapeSurfaceView;

/** The main screen's app object: its fragment, activity and the landscape surface with its stage. */
public class App {
    public final MainFragment fragment;
    public final MainActivity activity;
    public final LandscapeSurfaceView surface;

    public App(MainFragment fragment) {
        this.fragment = fragment;
        this.activity = fragment.mainActivity;
        this.surface = new LandscapeSurfaceView(activity);
    }
}
