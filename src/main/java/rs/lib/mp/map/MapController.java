package rs.lib.mp.map;

import androidx.fragment.app.FragmentActivity;

/** The stations map's name for a {@link MapView}. */
public class MapController extends MapView {
    public MapController(FragmentActivity activity) {
        super(activity);
    }
}
