package app.host.core;

import androidx.fragment.app.FragmentActivity;

import rs.lib.mp.map.MapController;

/** Makes the map of a screen; the map is both a MapView and a MapController. */
public class MapViewFactory {
    private static final MapViewFactory instance = new MapViewFactory();

    public static MapViewFactory getInstance() {
        return instance;
    }

    public MapController create(FragmentActivity activity) {
        return new MapController(activity);
    }
}
